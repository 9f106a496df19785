/*
 * The camera menu screen: one button launches the system capture intent, the other opens
 * CameraRollFragment. A successful capture stores the returned bitmap in the static savedBitmap
 * and opens CameraEditFragment with image type "Camera"; CameraRollFragment reuses showEditor with
 * "CameraRoll". Each screen change replaces the flContent container with a fade and is added to
 * the back stack, so Back returns to the previous screen.
 */
package com.prirorel.kickoff.view.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.view.main.BaseFragment;

/**
 * Takes a photo through the device's camera app, or leads to the camera roll. The photo is kept
 * in savedBitmap, where CameraEditFragment reads it.
 */
public class CameraFragment extends BaseFragment {

    /**
     * Request code matched in onActivityResult; CameraRollFragment uses 2 for its picks.
     */
    private static final int TAKE_PHOTO_REQUEST = 1;

    /**
     * Static, so the bitmap outlives this fragment instance until the next capture replaces it.
     */
    public static Bitmap savedBitmap;

    @Override
    public Menu getMenu() {
        return Menu.camera;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_fragment, container, false);

        view.findViewById(R.id.take_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No EXTRA_OUTPUT is given, so the camera app returns only a small thumbnail
                // bitmap rather than writing a full-size file.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO_REQUEST);
            }
        });

        view.findViewById(R.id.camera_roll_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(getFragmentManager(), new CameraRollFragment());
            }
        });

        return view;
    }

    /**
     * The camera app hands the photo back in the result's "data" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures and other request codes are ignored, leaving savedBitmap as it was.
        if (requestCode == TAKE_PHOTO_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            savedBitmap = (Bitmap) data.getExtras().get("data");
            showEditor(getFragmentManager(), "Camera");
        }
    }

    /**
     * Opens CameraEditFragment on the image that the given ImageType names.
     */
    static void showEditor(FragmentManager fragmentManager, String imageType) {
        Bundle args = new Bundle();
        args.putString(CameraEditFragment.CAMERA_IMAGE_TYPE, imageType);
        Fragment editFragment = new CameraEditFragment();
        editFragment.setArguments(args);
        showFragment(fragmentManager, editFragment);
    }

    private static void showFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.flContent, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // A null back-stack name; popping returns to the fragment that was replaced.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
