/*
 * Static helpers for three concerns: setting the default time zone for both java.util and
 * Joda-Time, logging screen views, events and shares to Firebase Analytics, and turning link spans
 * into underline-free clickable spans that report their URL to a listener. Each tracking call
 * builds a fresh Bundle and logs one event.
 */
package com.prirorel.kickoff.common.utilities;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prirorel.kickoff.common.interfaces.SpannableTextClickListener;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

public class Common {

    /**
     * Makes the zone the default for java.util and Joda-Time dates alike.
     */
    public static void setTimeZone(String timeZone) {
        // TimeZone.getTimeZone returns GMT for an unknown id, while DateTimeZone.forID throws
        // IllegalArgumentException, so a bad id fails on the next line after the java.util default
        // has already changed.
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        DateTimeZone.setDefault(DateTimeZone.forID(timeZone));
    }

    public static void trackView(Context context, String viewName) {
        Bundle bundle = new Bundle();
        // Logged as a custom event named "screenview" carrying the screen_name parameter.
        bundle.putString("screen_name", viewName);
        FirebaseAnalytics.getInstance(context).logEvent("screenview", bundle);
    }

    /**
     * category becomes the event name itself, so it must follow Firebase's event-naming rules; id
     * and value go into item_id and item_name.
     */
    public static void trackEvent(Context context, String category, String id, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", id);
        bundle.putString("item_name", value);
        FirebaseAnalytics.getInstance(context).logEvent(category, bundle);
    }

    /**
     * Uses the standard "share" event; CameraShareFragment passes "camera", an empty id and the
     * content Uri.
     */
    public static void trackShare(Context context, String type, String id, String link) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", type);
        bundle.putString("item_id", id);
        bundle.putString("item_name", link);
        FirebaseAnalytics.getInstance(context).logEvent("share", bundle);
    }

    /**
     * Replaces each URLSpan with a clickable span that draws no underline and hands its URL to
     * the listener.
     */
    public static Spannable stripUnderlinesWithClickableSpan(final SpannableTextClickListener listener, Spannable spannable) {
        // getSpans returns an array, so removing and adding spans inside the loop doesn't disturb
        // the iteration; each new span takes the old span's start and end.
        for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // span is captured as final, so each clickable span reports its own original
                    // URL.
                    listener.onClick(widget, span.getURL());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // super keeps the link color and default styling; only the underline is turned
                    // off.
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
