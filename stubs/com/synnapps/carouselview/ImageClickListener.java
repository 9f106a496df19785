// Stand-in for the carousel library's ImageClickListener: told the position of a tapped page.
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
