/*
 * Lists menu titles from a plain string list in menu_cell rows and can show an unread badge on the
 * first row. setBadgeNumber stores the count and triggers a redraw, and getView decides for each
 * row whether the badge appears.
 */
package com.prirorel.kickoff.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirorel.kickoff.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    /**
     * Obtained from the system service once in the constructor and reused for every row.
     */
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> mDataSource;
    /**
     * Zero by default, so no badge shows until setBadgeNumber is called with another value.
     */
    private int badgeNumber;
    private static int[] bgImages = {
            R.drawable.breaking_news_menu_bg,
            R.drawable.agenda_menu_bg,
            R.drawable.map_menu_bg,
            R.drawable.explore_menu_bg,
            R.drawable.camera_menu_bg,
            R.drawable.faq_menu_bg,
            R.drawable.sponsors_menu_bg
    };

    public MenuAdapter(Context context, ArrayList<String> items) {
        mContext = context;
        mDataSource = items;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids because the rows are plain strings with no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so no per-row state
        // carries over between rows.
        View rowView = mInflater.inflate(R.layout.menu_cell, parent, false);

        String name = (String) getItem(position);

        TextView titleTextView = rowView.findViewById(R.id.menu_title);
        TextView unreadTextView = rowView.findViewById(R.id.unread_text);
        FrameLayout bgLayout = rowView.findViewById(R.id.unread_view);

        titleTextView.setText(name);

        // Only the first row can show the badge, and only for non-zero counts. setBadgeNumber(3)
        // shows "3" there, and setBadgeNumber(0) hides it. A negative count is also shown, since
        // only zero is excluded.
        if (badgeNumber != 0 && position == 0) {
            unreadTextView.setText(String.valueOf(badgeNumber));
            bgLayout.setVisibility(View.VISIBLE);
        }else {
            bgLayout.setVisibility(View.GONE);
        }

        return rowView;
    }

    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        // Makes the list call getView again, so the new count appears without replacing the data.
        notifyDataSetChanged();
    }
}
