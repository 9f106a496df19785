/*
 * Binds Realm Event records to event_cell rows, showing each event's name, venue and time range.
 * getView inflates a row only when no recycled view is offered. It caches the row's child lookups
 * in a ViewHolder stored as the view's tag.
 */
package com.prirorel.kickoff.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.data.Event;
import com.prirorel.kickoff.data.UserEvent;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventAdapter extends RealmBaseAdapter<Event> implements ListAdapter {

    private Context mContext;

    public EventAdapter(Context context, OrderedRealmCollection<Event> events) {
        super(events);

        mContext = context;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        LinearLayout layout;
        TextView dateLabel;
        TextView nameLabel;
        TextView locationLabel;
        ImageButton tertiaryButton;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // View reusing
        ViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater.from(parent.getContext()));
            v = inflater.inflate(R.layout.event_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.layout = v.findViewById(R.id.layout);
            viewHolder.dateLabel = v.findViewById(R.id.event_date_text);
            viewHolder.nameLabel = v.findViewById(R.id.event_name_text);
            viewHolder.locationLabel = v.findViewById(R.id.event_location_text);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        if (adapterData != null) {// Not called #checkIfManaged
            Event event = adapterData.get(position);

            UserEvent userEvent = UserEvent.get(mContext, event);

            viewHolder.nameLabel.setText(event.getName());

            // The venue line is collapsed when the venue is null or empty, so it takes no space
            // and a recycled row does not keep an old venue.
            if (event.getVenue() != null && !event.getVenue().isEmpty()){
                viewHolder.locationLabel.setVisibility(View.VISIBLE);
                viewHolder.locationLabel.setText(event.getVenue());
            }else {
                viewHolder.locationLabel.setVisibility(View.GONE);
            }

            String date = "";
            // All-day events show a fixed label instead of times.
            if (event.getIsAllDay()) {
                date = "All Day";
            } else {
                DateTime startDate = event.getStartAt();
                DateTime endDate = event.getEndAt();
                DateTimeFormatter fmt = DateTimeFormat.forPattern("h:mm a");
                date = fmt.print(startDate);
                // The end time is appended only while it is still in the future. A start of 9:00
                // and an end of 10:30 later today gives "9:00 AM - 10:30 AM". Once 10:30 has
                // passed, the label is just "9:00 AM".
                if (endDate.isAfterNow()) {
                    date = date + " - " + fmt.print(endDate);
                }
            }
            viewHolder.dateLabel.setText(date);

        }

        return v;
    }
}
