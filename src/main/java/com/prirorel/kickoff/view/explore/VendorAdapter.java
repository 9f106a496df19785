/*
 * Feeds vendor rows and letter headers to a sticky-header list from live Realm results. getView
 * and getHeaderView each reuse recycled views through small holder classes. getHeaderId groups
 * rows by the uppercase first letter of their sort name, which forms one block per letter only
 * when the results are sorted by that name. Taps go to whichever OnVendorClickListener was set
 * last.
 */
package com.prirorel.kickoff.view.explore;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.data.Vendor;

import io.realm.RealmResults;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class VendorAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private RealmResults<Vendor> vendors;
    private OnVendorClickListener listener;
    private Context context;

    public VendorAdapter(Context context, RealmResults<Vendor> vendors) {
        this.inflater = LayoutInflater.from(context);
        this.vendors = vendors;
        this.context = context;
    }

    @Override
    public int getCount() {
        return vendors.size();
    }

    @Override
    public Object getItem(int position) {
        return vendors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not vendor ids, so they shift whenever the results change.
        return position;
    }

    public void setOnVendorClickListener(OnVendorClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates a row only when no recycled view is passed in, and caches its child views in a
     * ViewHolder tag so later calls skip the lookups.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.explore_list_cell, parent, false);
            holder.text = rowView.findViewById(R.id.text);
            holder.background = rowView.findViewById(R.id.background_view);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }
        holder.text.setText(vendors.get(position).getName());

        // The listener is set again on every call because a recycled row may now show a different
        // position; if no listener has been set, the tap does nothing.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d("Vendor", "Clicked View");
                if (VendorAdapter.this.listener != null) {
                    VendorAdapter.this.listener.onVendorClick(vendors.get(position).getId());
                }
            }
        });

        // The background is set on every bind, so a recycled row always ends up white.
        holder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
        return rowView;
    }

    class ViewHolder {
        TextView text;
        LinearLayout background;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            rowView = inflater.inflate(R.layout.explore_list_header, parent, false);
            holder.text = rowView.findViewById(R.id.text);
            rowView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            rowView = convertView;
        }
        // set header text as first char in sort name
        String headerText = "" + Character.toUpperCase(vendors.get(position).getSortName().subSequence(0, 1).charAt(0));
        // The header shows the same uppercase first letter that getHeaderId uses, so a sort name
        // of avocado shows A; every sortName needs at least one character.
        holder.text.setText(headerText);
        holder.text.setTextColor(context.getResources().getColor(R.color.white));
        return rowView;
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * The library starts a new header wherever this id differs from the previous row's; the char
     * widens to its code, so avocado and Apple both give 65 and share one A header.
     */
    @Override
    public long getHeaderId(int position) {
        //return the first character of the sort name as ID because this is what headers are based upon
        return Character.toUpperCase(vendors .get(position).getSortName().subSequence(0, 1).charAt(0));
    }
}
