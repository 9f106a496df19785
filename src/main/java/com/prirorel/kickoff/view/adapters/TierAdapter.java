/*
 * Flattens a Realm list of tiers into list rows that each hold up to two sponsors, and binds those
 * rows for a ListView. getCount and sectionsToRows agree on the row total: a tier with n sponsors
 * gives ceil(n/2) rows. The first of those rows is drawn with the header layout and also shows its
 * sponsors. getItemViewType and getView rebuild the whole row array from adapterData on every call
 * instead of caching it. A tap on a left or right logo goes to the matching listener passed to the
 * constructor, carrying the sponsor shown in that slot.
 */
package com.prirorel.kickoff.view.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.data.Sponsor;
import com.prirorel.kickoff.data.Tier;
import com.squareup.picasso.Picasso;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.Data;

public class TierAdapter extends RealmBaseAdapter<Tier> implements ListAdapter {

    /**
     * Used for Picasso image loads and for resolving header colours through ContextCompat.
     */
    private Context mContext;

    /**
     * Called with the sponsor in a row's left slot; rightListener gets the sponsor in the right
     * slot.
     */
    private final OnItemClickListener leftListener;
    private final OnItemClickListener rightListener;

    /**
     * Receives the Sponsor whose logo image was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Sponsor item);
    }


    public TierAdapter(@NonNull Context context,
                       @Nullable OrderedRealmCollection<Tier> data,
                       @NonNull OnItemClickListener leftListener,
                       @NonNull OnItemClickListener rightListener) {
        // The base class keeps the collection as adapterData, which every other method reads; a
        // null collection gives a count of zero.
        super(data);
        this.mContext = context;
        this.leftListener = leftListener;
        this.rightListener = rightListener;

    }

    /**
     * A header row or a row of sponsors: the tier's sponsors in pairs, the right one null when the
     * count is odd.
     */
    @Data
    @AllArgsConstructor
    public class Row {
        private Boolean isHeader;
        private Sponsor left;
        private Sponsor right;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        // Header rows (type 0) use sponsor_header_cell and all others use sponsor_cell, and a new
        // view is inflated on each call.
        if (getItemViewType(position) == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_header_cell, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_cell, parent, false);
        }
        // Both layouts need a FrameLayout root, or this cast throws ClassCastException.
        holder = new ViewHolder((FrameLayout) v);
        v.setTag(holder);


        OrderedRealmCollection<Tier> data = adapterData;

        if (data != null) {
            // Position must be below getCount, which equals the length of this array because both
            // count ceil(n/2) rows per tier.
            final Row row = sectionsToRows(data)[position];

            if (row.getIsHeader()) {
                Sponsor firstSponsor = row.getLeft();

                // The tier name is read through the row's left sponsor, and header_text is only
                // set when the inflated layout actually contains it.
                if (row.getLeft() != null) {
                    if (holder.firstTextView != null) {
                        String tierName = firstSponsor.getTier().getName();
                        // Lookup is case-insensitive on the tier name: "Diamond" becomes "diamond"
                        // and maps to appLimeGreenColor, while a tier such as "Gold" has no entry
                        // and falls back to goldsponsor.
                        Integer color = colors.get(tierName.toLowerCase());
                        if (color == null) {
                            color = R.color.goldsponsor;
                        }
                        holder.firstTextView.setBackgroundColor(ContextCompat.getColor(mContext, color));
                        holder.firstTextView.setText(firstSponsor.getTier().getName());
                    }
                }
            }
            // Each slot is visible only when it holds a sponsor; an empty slot is hidden and its
            // image set to transparent.
            if (row.getLeft() != null) {
                holder.leftLayout.setVisibility(View.VISIBLE);

                final Sponsor leftItem = row.getLeft();
                // Spaces are percent-encoded before parsing, so "logo a.png" becomes
                // "logo%20a.png"; fit plus centerInside scales the logo into the view bounds
                // without cropping.
                String imageUrl = leftItem.getPhotoUrl().replace(" ", "%20");

                Picasso.with(mContext)
                        .load(Uri.parse(imageUrl))
                        .fit()
                        .centerInside()
                        .into(holder.leftImageView);
                // The listener captures this row's sponsor, so a tap reports the sponsor bound
                // here.
                holder.leftImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        leftListener.onItemClick(leftItem);
                    }
                });
            } else {
                holder.leftLayout.setVisibility(View.GONE);
                holder.leftImageView.setImageResource(android.R.color.transparent);
            }

            // Right is null only in a tier's last row when its sponsor count is odd: three
            // sponsors give rows (s0, s1) and (s2, null).
            if (row.getRight() != null) {
                holder.rightLayout.setVisibility(View.VISIBLE);
                final Sponsor rightItem = row.getRight();

                String imageUrl = rightItem.getPhotoUrl().replace(" ", "%20");

                Picasso.with(mContext)
                        .load(Uri.parse(imageUrl))
                        .fit()
                        .centerInside()
                        .into(holder.rightImageView);

                holder.rightImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rightListener.onItemClick(rightItem);
                    }
                });
            } else {
                holder.rightLayout.setVisibility(View.GONE);
                holder.rightImageView.setImageResource(android.R.color.transparent);
            }
        }
        return v;
    }




    @Override
    public int getItemViewType(int position) {
        // Returns 0 for a tier's first row and 1 otherwise, matching the layout choice made in
        // getView.
        Row[] rows = sectionsToRows(adapterData);
        Boolean isHeader = rows[position].getIsHeader();

        if (isHeader) {
            return 0;
        } else return 1;

    }


    @Override
    public int getCount() {
        int count = 0;
        OrderedRealmCollection<Tier> data = adapterData;
        // The constructor takes a null collection, which has no rows.
        if (data == null) return count;
        for (Tier currentTier : data) {
            // For example, 5 sponsors add roundUp(5, 2) = 3 rows; a tier with no sponsors adds
            // none, just as sectionsToRows emits no row for it.
            long rowCount = roundUp(currentTier.getSponsors().size(), 2);
            count += rowCount;
        }
        return count;
    }

    // pairs each tier's sponsors into rows of two; the first row of a tier is its header
    private Row[] sectionsToRows(OrderedRealmCollection<Tier> data) {
        ArrayList<Row> rows = new ArrayList<>();
        for (Tier currentTier : data) {
            // Reset for each tier, so only the first row added for that tier is marked as its
            // header.
            Boolean isHeader = true;
            for (int i = 0; i < currentTier.getSponsors().size(); i++) {
                // Only even indices start a row; the following odd index is taken as that row's
                // right sponsor.
                if (i % 2 == 0) {
                    Row row;
                    if (currentTier.getSponsors().size() > i + 1) {
                        Sponsor right = currentTier.getSponsors().get(i + 1);
                        row = new Row(isHeader, currentTier.getSponsors().get(i), right);
                    } else {
                        row = new Row(isHeader, currentTier.getSponsors().get(i), null);
                    }
                    rows.add(row);
                    isHeader = false;
                }

            }

        }
        return rows.toArray(new Row[rows.size()]);
    }

    /**
     * Integer ceiling of s / d for positive d: (5 + 1) / 2 = 3 and (4 + 1) / 2 = 2.
     */
    public static long roundUp(long s, long d) {
        return (s + d - 1) / d;
    }

    private static class ViewHolder {
        TextView firstTextView;
        ImageView leftImageView;
        ImageView rightImageView;
        PercentRelativeLayout rightLayout;
        PercentRelativeLayout leftLayout;

        /**
         * findViewById returns null for ids absent from the inflated layout, which is why getView
         * checks firstTextView before using it.
         */
        public ViewHolder(FrameLayout frameLayout) {
            firstTextView = frameLayout.findViewById(R.id.header_text);
            leftImageView = frameLayout.findViewById(R.id.left_image_view);
            rightImageView = frameLayout.findViewById(R.id.right_image_view);
            rightLayout = frameLayout.findViewById(R.id.right_layout);
            leftLayout = frameLayout.findViewById(R.id.left_layout);

        }
    }

    /**
     * Keys are lowercase because getView lowercases the tier name before the lookup.
     */
    private final HashMap<String, Integer> colors = new HashMap<String, Integer>() {{
        put("diamond", R.color.appLimeGreenColor);
        put("premier", R.color.appMainBlue);
        put("platinum", R.color.appRed);
    }};

}
