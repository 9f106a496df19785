/*
 * Lists map names from a Realm collection in map_cell rows, the rows used by the map dropdown.
 * Recycled rows are reused through a ViewHolder stored as the view's tag, and row colours
 * alternate.
 */
package com.prirorel.kickoff.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.data.Map;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class MapAdapter extends RealmBaseAdapter<Map> implements ListAdapter {

    private Context context;

    public MapAdapter(Context context, OrderedRealmCollection<Map> maps) {
        super(maps);

        this.context = context;
    }

    private static class ViewHolder {
        TextView mapTextView;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // View reusing
        MapAdapter.ViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater.from(parent.getContext()));
            v = inflater.inflate(R.layout.map_cell, parent, false);
            viewHolder = new MapAdapter.ViewHolder();
            viewHolder.mapTextView = v.findViewById(R.id.map_name_text);
            v.setTag(viewHolder);
        } else {
            viewHolder = (MapAdapter.ViewHolder) v.getTag();
        }

        // Set background color
        v.setBackgroundColor(context.getResources().getColor(position % 2 == 0 ? R.color.white : R.color.appOffWhite));

        // The colour set just above runs before this check, so recycled rows always get their own
        // position's colour. Even positions are white and odd ones are off-white.
        if (adapterData != null) {// Not called #checkIfManaged
            Map map = adapterData.get(position);

            viewHolder.mapTextView.setText(map.getName());
        }

        return v;
    }
}
