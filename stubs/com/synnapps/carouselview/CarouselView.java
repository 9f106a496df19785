// Stand-in for the carousel library's CarouselView: shows one page at a time, built by a ViewListener.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CarouselView extends FrameLayout {

    private int pageCount;
    private int currentItem;
    private ViewListener viewListener;
    private ImageClickListener imageClickListener;

    public CarouselView(Context context) {
        super(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPageCount(int count) {
        pageCount = count;
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = Math.max(0, Math.min(item, pageCount - 1));
        showPage();
    }

    public void setViewListener(ViewListener l) {
        viewListener = l;
        showPage();
    }

    public void setImageClickListener(ImageClickListener l) {
        imageClickListener = l;
    }

    /**
     * Only the current page's view is built and shown, and the page changes only through
     * setCurrentItem; the library instead pages through its views in a ViewPager that the user can
     * swipe.
     */
    private void showPage() {
        removeAllViews();
        if (viewListener == null || pageCount == 0) {
            return;
        }
        View page = viewListener.setViewForPosition(currentItem);
        page.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    imageClickListener.onClick(currentItem);
                }
            }
        });
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
