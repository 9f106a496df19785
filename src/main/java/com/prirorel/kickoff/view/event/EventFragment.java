/*
 * Lists upcoming events one day at a time, filtered by category. onCreate fills the category
 * filter map, loads the categories and the "EventList" ad, and calls updateFilter. updateFilter
 * queries events that start no earlier than five hours ago in the allowed categories, derives the
 * distinct days, and builds an adapter for the selected day. onCreateView makes one DateButton per
 * day, connects the four checkboxes to the filter map, and sets up the list, the ad banner and
 * item taps that open EventDetailFragment. Checkbox changes only update the map; the query reruns
 * when the filter panel is closed from the options menu. dates, selectedIndex, idArray, adapter
 * and viewCreated are shared between these steps.
 */
package com.prirorel.kickoff.view.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.data.Ad;
import com.prirorel.kickoff.data.Event;
import com.prirorel.kickoff.data.EventCategory;
import com.prirorel.kickoff.view.adapters.EventAdapter;
import com.prirorel.kickoff.view.main.BaseFragment;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventFragment extends BaseFragment {
    /**
     * One entry per distinct calendar day among allEvents, in ascending order, each at midnight;
     * selectedIndex indexes this list and matches the date button positions.
     */
    private List<DateTime> dates;
    List<DateButton> dateButtons;
    private LinearLayout dateLayout;
    private LinearLayout scheduleLayout;
    private LinearLayout filterLayout;
    private RealmResults<Event> allEvents;
    private EventAdapter adapter;
    private RealmResults<EventCategory> allCategories;
    Ad eventListAd;
    private ListView listView;

    /**
     * The category ids used in the last updateFilter query; date button taps reuse them so the
     * per-day query keeps the same filter.
     */
    private String[] idArray;

    @Override
    public Menu getMenu() {
        return Menu.event;
    }

    /**
     * Keys must match EventCategory names exactly. A stored category with no entry here has no
     * filter box, so updateFilter always lists its events.
     */
    HashMap<String, Boolean> allowedEvents;
    List<CheckBox> filterBoxes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four categories start as true, so the first query lists every category.
        allowedEvents = new HashMap<>();
        allowedEvents.put("Networking", true);
        allowedEvents.put("Food & Drink", true);
        allowedEvents.put("Travel", true);
        allowedEvents.put("Educational", true);

        allCategories = realm.where(EventCategory.class).findAll();
        eventListAd = realm.where(Ad.class).equalTo("name", "EventList").findFirst();

        // Runs before onCreateView, while viewCreated is still false, so it only builds the query,
        // the date list and the adapter.
        updateFilter();
        setHasOptionsMenu(true);
    }

    private void updateFilter() {
        List<String> categoryIds = new ArrayList<>();
        // Boolean.FALSE.equals treats a missing key (null) as allowed; only an explicit false
        // removes a category.
        for (EventCategory category : allCategories) {
            if (!Boolean.FALSE.equals(allowedEvents.get(category.getName()))) categoryIds.add(category.getId());
        }
        // When every category is filtered out, one placeholder entry keeps the array passed to
        // in() from being empty.
        if (categoryIds.size() == 0) {
            categoryIds.add("");
        }
        idArray = categoryIds.toArray(new String[categoryIds.size()]);
        // startAt is compared in seconds, and greaterThan is strict. Example: at 20:00 the
        // threshold is 15:00 today, so an event that started at 16:00 is still listed.
        allEvents = realm.where(Event.class)
                .greaterThan("startAt", getStartAtThresholdInSeconds())
                .in("eventCategoryId", idArray)
                .findAllSorted("startAt", Sort.ASCENDING);
        // Reset to the first day because the new date list may be shorter, which keeps
        // dates.get(selectedIndex) in setupAdapter within range.
        selectedIndex = 0;
        setupDates();
        // With no dates there is no day to index. Since dates come from allEvents, this branch
        // only runs when allEvents is empty, so the list shows nothing.
        if (dates.size() > 0) {
            setupAdapter(idArray);
        } else {
            adapter = new EventAdapter(getContext(), allEvents);
        }

        // dateLayout and listView exist only after onCreateView, so on the first call from
        // onCreate only the data is rebuilt.
        if (viewCreated) {
            setupDateViews();
            listView.setAdapter(adapter);
        }
    }

    private long getStartAtThresholdInSeconds() {
        // Integer division drops the milliseconds, giving whole epoch seconds to match startAt.
        return (DateTime.now().minusHours(5).getMillis() / 1000);
    }

    /**
     * Whether the filter panel is showing; it flips on every tap of the filter menu item.
     */
    private boolean filterOpen = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.event_fragment, container, false);
        // Set before the views are built so that later updateFilter calls also rebuild the date
        // buttons and reset the list adapter.
        viewCreated = true;
        refreshNavigation();

        dateLayout = view.findViewById(R.id.date_linear_layout);

        // dateLayout must be assigned above, and dates must already be built by updateFilter in
        // onCreate.
        setupDateViews();

        scheduleLayout = view.findViewById(R.id.schedule_layout);
        filterLayout = view.findViewById(R.id.filter_layout);

        filterBoxes = new ArrayList<>();
        filterBoxes.add(view.findViewById(R.id.food_checkbox));
        filterBoxes.add(view.findViewById(R.id.travel_checkbox));
        filterBoxes.add(view.findViewById(R.id.networking_checkbox));
        filterBoxes.add(view.findViewById(R.id.educational_checkbox));
        // Each box writes only its own category key; the events are not queried again until the
        // filter panel is closed in onOptionsItemSelected.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.food_checkbox:
                        allowedEvents.put("Food & Drink", buttonView.isChecked());
                        break;
                    case R.id.travel_checkbox:
                        allowedEvents.put("Travel", buttonView.isChecked());
                        break;
                    case R.id.networking_checkbox:
                        allowedEvents.put("Networking", buttonView.isChecked());
                        break;
                    case R.id.educational_checkbox:
                        allowedEvents.put("Educational", buttonView.isChecked());
                        break;
                }
            }

        };
        for (CheckBox checkbox : filterBoxes) {
            checkbox.setOnCheckedChangeListener(listener);
        }

        listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem can return null, and such a tap does nothing.
                Event event = adapter.getItem(position);
                if (event == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // EventDetailFragment reads this key for its exact id lookup.
                bundle.putString("Event_to_Detail", event.getId());
                Fragment detailFragment = new EventDetailFragment();
                detailFragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // replace together with addToBackStack lets the back button return to this list.
                ft.replace(R.id.flContent, detailFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        final ImageButton adButton = view.findViewById(R.id.ad_placeholder);
        // eventListAd is null when no Ad is named "EventList".
        if (eventListAd == null || eventListAd.getPhotoUrl().isEmpty()) {
            adButton.setVisibility(View.GONE);
        } else {
            adButton.setVisibility(View.VISIBLE);
            Picasso.with(getContext())
                    .load(Uri.parse(eventListAd.getPhotoUrl().replace(" ", "%20")))
                    .fit()
                    .centerInside()
                    .into(adButton);
            adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = eventListAd.getUrl();
                    if (url.isEmpty()) {
                        return;
                    }
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(browserIntent);
                    Common.trackEvent(getContext(), "map_ad_click", eventListAd.getId(), url);
                }
            });
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.event_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter item is handled here, and every item still reaches super. Closing the
        // panel restores the schedule and reruns updateFilter with the new map; opening it only
        // swaps which layout is visible.
        if (item.getItemId() == R.id.filter) {
            if (filterOpen) {
                item.setIcon(getResources().getDrawable(R.drawable.menu_icon_filter));
                setTitle("Agenda");
                filterLayout.setVisibility(View.GONE);
                scheduleLayout.setVisibility(View.VISIBLE);
                updateFilter();
            } else {
                item.setIcon(getResources().getDrawable(R.drawable.menu_icon_done));
                setTitle("Agenda");
                filterLayout.setVisibility(View.VISIBLE);
                scheduleLayout.setVisibility(View.GONE);
            }
            // The flag flips after the branch, so the branch always tests the state from before
            // the tap.
            filterOpen = !filterOpen;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupDateViews() {
        // Clearing the layout and starting a new list keeps repeated calls from adding duplicate
        // buttons.
        dateLayout.removeAllViews();
        dateButtons = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++) {
            DateButton dp = new DateButton(this.getContext());
            DateTime date = dates.get(i);
            DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("EEEE");
            DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MMM d");

            dp.setPrimaryText(dateFormatter.print(date));
            dp.setSecondaryText(dayFormatter.print(date));

            dp.setOnClickListener(dateButtonClickListener);
            // Exactly one button, the one at selectedIndex, starts as selected.
            dp.setSelected(selectedIndex == i);

            // Tags are 23, 46, 69 and so on, one distinct value per position and never zero; the
            // click listener finds the tapped button by comparing these tags.
            dp.setTag(23 * (i + 1));
            dateButtons.add(dp);
            dateLayout.addView(dp);
        }
    }

    View.OnClickListener dateButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (dateButtons == null || dateButtons.size() == 0) {
                //our list of date buttons is null or empty
                return;
            }

            //we don't actually care which index the button is, because we set
            //         each tag to its position plus one, times 23. as long as we know which multiple of
            //23 the tag is, we can just use that to compare

            for (int i = 0; i < dateButtons.size(); i++) {
                DateButton dp = dateButtons.get(i);
                // The tag is stored as an Integer, and the cast unboxes it for the == comparison.
                int dpTag = (int) dp.getTag();
                int vTag = (int) v.getTag();
                if (dpTag == vTag) {
                    dp.setSelected(true);
                    selectedIndex = i;
                } else {
                    dp.setSelected(false);
                }
            }

            // Rebuilds the adapter for the newly selected day with the ids from the last
            // updateFilter, then hands it to the list.
            if (dates.size() > 0) {
                setupAdapter(idArray);
            } else {
                adapter = new EventAdapter(getContext(), allEvents);
            }
            listView.setAdapter(adapter);
        }
    };

    int selectedIndex = 0;

    /**
     * Stays false until onCreateView runs; updateFilter checks it before touching any view.
     */
    boolean viewCreated = false;

    private void setupDates() {
        dates = new ArrayList<>();
        // allEvents is null only before updateFilter has run its first query.
        if (allEvents == null) return;
        String start = "";
        Log.d("Event", "setting up dates");
        DateTimeFormatter datePrinter = DateTimeFormat.forPattern("MMM d, yyyy");
        for (Event e : allEvents) {
            // Because allEvents is sorted by startAt in ascending order, events on the same day
            // are next to each other, so comparing with the previous day's string is enough to
            // find each new day.
            String today = datePrinter.print(e.getStartAt());
            if (start.equals(today)) {
                Log.d("Event", "Found Old Date");
            } else {
                Log.d("Event", "Found new Date: " + today);
                // Parsing the printed day back gives midnight of that day, so an event at 19:30
                // adds 00:00 of its date.
                DateTime date = datePrinter.parseDateTime(today);
                dates.add(date);
                start = today;
            }
        }
    }

    private void setupAdapter(String[] idArrayIn) {
        // selectedIndex must be below dates.size(); both callers check that dates is not empty,
        // and updateFilter resets the index to 0.
        DateTime date = dates.get(selectedIndex);
        // The window runs from this midnight (included, hence the - 1) up to the next one
        // (excluded). withTimeAtStartOfDay after plusDays keeps days of 23 or 25 hours correct.
        RealmResults<Event> events = realm.where(Event.class)
                .in("eventCategoryId", idArrayIn)
                .greaterThan("startAt", date.withTimeAtStartOfDay().getMillis() / 1000 - 1)
                .lessThan("startAt", date.plusDays(1).withTimeAtStartOfDay().getMillis() / 1000)
                .findAllSorted("startAt", Sort.ASCENDING);
        Log.d("Event", "Date: " + date + " Start time: " + date.withTimeAtStartOfDay() + " End Time: " + date.plusDays(1).withTimeAtStartOfDay() + "Num Events: " + events.size());
        // Only replaces the field; the caller has to pass the new adapter to listView for it to
        // show.
        adapter = new EventAdapter(getContext(), events);
    }
}
