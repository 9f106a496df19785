/*
 * A RelativeLayout subclass whose three constructors each hand their arguments to the matching
 * superclass constructor and then call init, which is where any shared setup would run.
 */
package com.prirorel.kickoff.view.inbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ImageOverlayView extends RelativeLayout {

    private TextView tvDescription;
    private String sharingText;

    public ImageOverlayView(Context context) {
        super(context);
        init();
    }

    public ImageOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reached from every constructor, so code placed here runs whether the view is built in code
     * or inflated from a layout with attributes; it currently does nothing.
     */
    private void init() {
    }
}
