package com.prirorel.kickoff.common.interfaces;

import android.view.View;

/**
 * Receives the URL of a tapped link span.
 */
public interface SpannableTextClickListener {
    void onClick(View widget, String url);
}
