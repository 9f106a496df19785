/*
 * The share screen: it displays CameraEditFragment's static savedBitmap and, when the button is
 * tapped, writes it as a PNG into a "shared" folder in the app cache, wraps the file in a
 * FileProvider content Uri, opens a chooser with an ACTION_SEND intent and logs a share event.
 * Each share overwrites the same photo.png.
 */
package com.prirorel.kickoff.view.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.view.main.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the framed photo of CameraEditFragment and shares it as an image.
 */
public class CameraShareFragment extends BaseFragment {

    @Override
    public Menu getMenu() {
        return Menu.cameraShare;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_share_fragment, container, false);
        ((ImageView) view.findViewById(R.id.share_image_view)).setImageBitmap(CameraEditFragment.savedBitmap);
        view.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        return view;
    }

    /**
     * Writes the photo to the cache and hands it to the share sheet as a content Uri that the
     * receiving app is allowed to read (see the FileProvider in the manifest).
     */
    private void share() {
        File dir = new File(getContext().getCacheDir(), "shared");
        // mkdirs returns false when the folder already exists; the result is not checked, because
        // opening the stream throws an IOException if the folder is missing.
        dir.mkdirs();
        File file = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            CameraEditFragment.savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("CameraShare", "Cannot write the photo", e);
            // Returning here means a file that failed to write is never shared.
            return;
        }
        // The authority must match the FileProvider's declared one, the package name plus
        // ".fileprovider", and its paths must cover the cache's shared folder, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the chosen app temporary read access to this Uri.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, "Share Photo"));

        // Logged when the chooser opens, not when sharing completes, with an empty item id and the
        // Uri as item name.
        Common.trackShare(getContext(), "camera", "", uri.toString());
    }
}
