package com.prirorel.kickoff.common.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapHelper {

    /**
     * Draws the view, with its children, into a bitmap of its size.
     */
    public static Bitmap createBitmapFromView(Context context, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
