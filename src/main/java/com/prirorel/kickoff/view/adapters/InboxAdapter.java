/*
 * Renders Realm Message records as inbox rows: an upper-cased send date and time, the HTML message
 * body with clickable links that have no underline, and an optional photo. getView recycles rows
 * through a ViewHolder stored as the view's tag. It resets every per-row setting, including the
 * photo's size and margins, because a recycled row may still carry the previous message's state.
 * Tapping a photo calls showPicker, which looks the message up again by position and opens its
 * photo in a full-screen viewer.
 */
package com.prirorel.kickoff.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.interfaces.SpannableTextClickListener;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Constant;
import com.prirorel.kickoff.data.Message;
import com.prirorel.kickoff.view.inbox.ImageOverlayView;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class InboxAdapter extends RealmBaseAdapter<Message> implements ListAdapter {

    /**
     * Used for resources, the display density, Picasso loading and starting link intents.
     */
    private Context context;

    public InboxAdapter(OrderedRealmCollection<Message> collection, Context context){
        super(collection);
        this.context = context;
    }

    private static class ViewHolder {
        LinearLayout linearLayout;
        TextView dateTextView;
        TextView timeTextView;
        TextView textView;
        SimpleDraweeView photoView;
    }

    /**
     * innerPosition is final so that the photo click listener created below can capture it.
     */
    @Override
    public View getView(final int innerPosition, View v, ViewGroup parent) {

        // View reusing
        ViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater.from(parent.getContext()));
            v = inflater.inflate(R.layout.inbox_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.linearLayout = v.findViewById(R.id.linearlayout);
            viewHolder.dateTextView = v.findViewById(R.id.date_text_view);
            viewHolder.timeTextView = v.findViewById(R.id.time_text_view);
            viewHolder.textView = v.findViewById(R.id.text_view);
            viewHolder.photoView = v.findViewById(R.id.photo_view);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        if (adapterData != null) {// Not called #checkIfManaged
            // The date and time labels below both come from the message's local send time,
            // formatted with shared patterns and upper-cased.
            Message message = adapterData.get(innerPosition);

            // Date
            viewHolder.dateTextView.setText(Constant.longestDateFormat.format(message.getLocalSendAt()).toUpperCase());

            // Time
            viewHolder.timeTextView.setText(Constant.timeFormat12Hours.format(message.getLocalSendAt()).toUpperCase());

            // Text
            SpannableString htmlSpannable = new SpannableString(Html.fromHtml(message.getMessage()));
            // The HTML body is converted to spans and passed, together with this listener, to a
            // helper that replaces the link spans. The URL of each tapped link arrives in onClick.
            Spannable noUnderlineSpannable = Common.stripUnderlinesWithClickableSpan(new SpannableTextClickListener() {
                @Override
                public void onClick(View widget, String url) {
                    if (!url.startsWith("dtop://") && !url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(i);
                }
            }, htmlSpannable);
            viewHolder.textView.setText(noUnderlineSpannable);

            // Set background color
            viewHolder.linearLayout.setBackgroundColor(context.getResources().getColor(innerPosition % 2 == 0 ? R.color.white : R.color.appOffWhite));

            // Link
            // Without LinkMovementMethod the link spans are drawn but do not respond to taps.
            viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());

            // Both branches below assign layout params, so a row recycled from a message with a
            // photo loses that photo when the new message has none.
            LinearLayout.LayoutParams layoutParams;
            //PHOTO
            float scale = context.getResources().getDisplayMetrics().density;
            String url = message.getPhotoUrl();
            if (!url.isEmpty()) {
                // Sizes are in dp multiplied by the screen density. At a density of 2.0, the photo
                // is 320 px tall with 30 px side margins and a 14 px top margin.
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        (int) (160 * scale)
                );
                layoutParams.setMargins((int) (15 * scale), (int) (7 * scale), (int) (15 * scale), (int) (0 * scale));
                // Picasso fits the image into the 160 dp box and crops it around the centre.
                Picasso.with(context).load(url).fit().centerCrop().into(viewHolder.photoView);

                // The listener is replaced on each bind, so it always carries this row's current
                // position.
                viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // showPicker reads the message at this position when the photo is tapped,
                        // not when the row was bound.
                        showPicker(innerPosition);
                    }
                });
                viewHolder.photoView.setImageURI(Uri.parse(url));

            }else{
                // A zero height collapses the photo for text-only messages. The side margins are
                // kept and the top margin drops to zero.
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        0
                );
                layoutParams.setMargins((int) (15 * scale), (int) (0 * scale), (int) (15 * scale), (int) (0 * scale));
            }

            viewHolder.photoView.setLayoutParams(layoutParams);
        }

        return v;
    }

    /**
     * Opens a full-screen viewer holding only the photo of the message at the given position,
     * starting at that single image.
     */
    private void showPicker(int position) {
        String[] imageURLS = {
                adapterData.get(position).getPhotoUrl()
        };
        ImageOverlayView overlayView = new ImageOverlayView(context);
        new ImageViewer.Builder<>(context, imageURLS)
                .setStartPosition(0)
                .setImageChangeListener(getImageChangeListener())
                .setOnDismissListener(getDismissListener())
                .setCustomDraweeHierarchyBuilder(getHierarchyBuilder())
                .setOverlayView(overlayView)
                .show();
    }

    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override
            public void onImageChange(int position) {

            }
        };
    }

    private ImageViewer.OnDismissListener getDismissListener() {
        return new ImageViewer.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        };
    }

    /**
     * Returns a default hierarchy builder built from the adapter context's resources.
     */
    private GenericDraweeHierarchyBuilder getHierarchyBuilder() {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);

        return GenericDraweeHierarchyBuilder.newInstance(context.getResources());
    }
}
