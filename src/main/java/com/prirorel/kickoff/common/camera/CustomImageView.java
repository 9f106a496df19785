/*
 * Lets the user drag the image inside an image view by panning a Matrix: each move adds the
 * finger's displacement since the previous event and reapplies the matrix. The matrix can be
 * swapped through setMatrix, and all touches are ignored while the view is disabled.
 */
package com.prirorel.kickoff.common.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The frame mask over the photo. While enabled, a drag moves the mask by moving its matrix.
 */
public class CustomImageView extends AppCompatImageView {

    private Matrix matrix = new Matrix();
    private float lastX;
    private float lastY;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The new matrix is not applied until the next drag calls setImageMatrix.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: a finger moving from x 100 to x 112 shifts the image 12 px right; lastX
                // and lastY are then updated so the next move adds only the new delta.
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                // Other actions are consumed as well, so the view keeps receiving the rest of the
                // gesture.
                return true;
        }
    }
}
