/*
 * Lists the questions of Realm Help records in help_cell rows with alternating background colours.
 * Recycled rows are reused through a ViewHolder stored as the view's tag.
 */
package com.prirorel.kickoff.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.data.Help;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class HelpAdapter extends RealmBaseAdapter<Help> implements ListAdapter {

    private Context context;

    public HelpAdapter(Context context, OrderedRealmCollection<Help> helps) {
        super(helps);

        this.context = context;
    }

    private static class ViewHolder {
        TextView helpTextView;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // View reusing
        ViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater.from(parent.getContext()));
            v = inflater.inflate(R.layout.help_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.helpTextView = v.findViewById(R.id.help_text_view);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // Set background color
        v.setBackgroundColor(context.getResources().getColor(position % 2 == 0 ? R.color.white : R.color.appOffWhite));

        // The background colour above is set before this check, on every call. This means a
        // recycled row never keeps the colour of its old position: rows 0, 2 and 4 are white, and
        // rows 1, 3 and 5 are off-white.
        if (adapterData != null) {// Not called #checkIfManaged
            Help help = adapterData.get(position);

            viewHolder.helpTextView.setText(help.getQuestion());
        }

        return v;
    }
}
