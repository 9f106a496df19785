/*
 * A compound view that inflates a layout of a background container and two text views and restyles
 * them from a selected flag. Both constructors set the flag to true before init, which inflates
 * the layout and then applies the selected styling. setSelected, setPrimaryText and
 * setSecondaryText each store the value, push it to the child views, and ask for a redraw and a
 * new layout pass. The text getters return the stored strings, which stay null until set.
 */
package com.prirorel.kickoff.view.event;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirorel.kickoff.R;

public class DateButton extends RelativeLayout {
    private RelativeLayout layout;
    private String mPrimaryText;
    private String mSecondaryText;
    private boolean mSelected;
    /**
     * Field initializers run after super(...) returns and before the constructor body, so
     * getResources() is available here.
     */
    private int mSecondarySelectedColor = getResources().getColor(R.color.white);
    private int mPrimarySelectedColor = getResources().getColor(R.color.white);
    private int mUnselectedColor = getResources().getColor(R.color.event_date_unselected_text);

    public DateButton(Context context) {
        super(context);
        mSelected = true;
        init();
    }

    public DateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelected = true;
        init();
    }

    TextView primaryTextView;
    TextView secondaryTextView;

    private void init() {
        // Passing this as root attaches the inflated children to the button, so the findViewById
        // calls below find them; they must run before updateViewForSelected, which uses all three
        // views.
        inflate(getContext(), R.layout.menu_button, this);

        layout = findViewById(R.id.layout);
        primaryTextView = findViewById(R.id.primary_text_view);
        secondaryTextView = findViewById(R.id.secondary_text_view);
        updateViewForSelected();
    }

    /**
     * Selected uses a drawable background with per-line text colors; unselected uses a flat
     * background color and one shared text color for both lines.
     */
    private void updateViewForSelected() {
        if (mSelected) {
            layout.setBackgroundResource(R.drawable.event_date_bg);
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.event_date_normal_bg));
        }
        primaryTextView.setTextColor(mSelected ? mPrimarySelectedColor : mUnselectedColor);
        secondaryTextView.setTextColor(mSelected ? mSecondarySelectedColor : mUnselectedColor);
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
        updateViewForSelected();
        invalidate();
        requestLayout();
    }

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public void setPrimaryText(String text) {
        mPrimaryText = text;
        primaryTextView.setText(text);
        invalidate();
        requestLayout();
    }

    public String getSecondaryText() {
        return mSecondaryText;
    }

    public void setSecondaryText(String text) {
        mSecondaryText = text;
        secondaryTextView.setText(text);
        invalidate();
        requestLayout();
    }
}
