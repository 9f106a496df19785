/*
 * The camera-roll screen: it opens the system image picker, decodes the chosen image from its
 * content Uri into the static savedBitmap and hands over to CameraEditFragment through
 * CameraFragment.showEditor with image type "CameraRoll". The picker launches when the fragment is
 * first created and again from the button.
 */
package com.prirorel.kickoff.view.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.view.main.BaseFragment;

import java.io.FileNotFoundException;

/**
 * Picks an image from the gallery; it is kept in savedBitmap, where CameraEditFragment reads it.
 */
public class CameraRollFragment extends BaseFragment {

    /**
     * Distinct from CameraFragment's code 1.
     */
    private static final int PICK_PHOTO_REQUEST = 2;

    public static Bitmap savedBitmap;

    @Override
    public Menu getMenu() {
        return Menu.cameraRoll;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gallery opens as soon as the screen does; its button opens it again.
        if (savedInstanceState == null) pickPhoto();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_roll_fragment, container, false);
        view.findViewById(R.id.choose_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        return view;
    }

    private void pickPhoto() {
        // ACTION_PICK on the external images collection returns the chosen item's Uri in the
        // result's data.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PHOTO_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // The image is decoded at its full size through the content resolver; if
                // openInputStream throws FileNotFoundException, the editor is not opened.
                savedBitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(data.getData()));
                CameraFragment.showEditor(getFragmentManager(), "CameraRoll");
            } catch (FileNotFoundException e) {
                // Only logged; the user stays on this screen and can pick again.
                Log.e("CameraRoll", "Cannot open " + data.getData(), e);
            }
        }
    }
}
