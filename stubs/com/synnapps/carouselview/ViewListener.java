// Stand-in for the carousel library's ViewListener: builds the view shown for one page.
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
