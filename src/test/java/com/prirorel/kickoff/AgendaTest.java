/*
 * Exercises the Agenda screen and the event detail screen on the sample data by tapping views
 * through Robolectric and comparing their texts, flattened into pipe-separated strings. Helpers
 * open the agenda from the side menu or load an EventDetailFragment directly, toggle the toolbar
 * filter, and write events straight into Realm so a test can add cases such as starts at the edge
 * of a day. Started activities are read back as their data URLs, and tracking is checked through
 * log lines under the FA tag. The helpers that change screens or the filter idle the main looper
 * so pending transactions have run before views are read.
 */
package com.prirorel.kickoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirorel.kickoff.common.utilities.Constant;
import com.prirorel.kickoff.data.Event;
import com.prirorel.kickoff.data.EventCategory;
import com.prirorel.kickoff.view.event.EventDetailFragment;
import com.prirorel.kickoff.view.event.EventFragment;
import com.prirorel.kickoff.view.main.MainActivity;

import io.realm.Realm;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AgendaTest extends ServerTest {

    /**
     * The three sample days as dates() renders them; tests compare against it, or prefix it, to
     * see whether an added event creates a date button.
     */
    private static final String SAMPLE_DATES = "Jun 12 Friday|Jun 13 Saturday|Jun 14 Sunday|";
    /**
     * The four footer social buttons of the detail screen, checked together for their enabled
     * state.
     */
    private static final int[] SOCIAL = {R.id.foot_facebook, R.id.foot_twitter, R.id.foot_instagram, R.id.foot_link};
    /**
     * Set by each test from openMain before any helper that uses it runs.
     */
    private MainActivity main;

    private View openAgenda() {
        // Position 1 of the side menu opens the agenda, so these tests depend on the menu's order.
        shadowOf((ListView) main.findViewById(R.id.menu_listview)).performItemClick(1);
        shadowOf(main.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    private View detail(String id) {
        Bundle args = new Bundle();
        args.putString("Event_to_Detail", id);
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(args);
        main.loadFragment(fragment, false);
        shadowOf(main.getMainLooper()).idle();
        return fragment.getView();
    }

    private void tapFilter() {
        // Fires the toolbar's filter item as if it were selected; the tests call it once to show
        // the panel and again to hide it and apply the boxes.
        main.mToolbar.getMenu().performIdentifierAction(R.id.filter, 0);
        shadowOf(main.getMainLooper()).idle();
    }

    private static String text(View view, int... ids) {
        StringBuilder s = new StringBuilder();
        // With several ids each text is followed by a pipe, so text(v, a, b) gives "A|B|"; with
        // one id no separator is added.
        for (int id : ids) s.append(((TextView) view.findViewById(id)).getText()).append(ids.length > 1 ? "|" : "");
        return s.toString();
    }

    /** The date buttons as "primary secondary|..." */
    private static String dates(View screen) {
        LinearLayout layout = screen.findViewById(R.id.date_linear_layout);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            s.append(text(layout.getChildAt(i), R.id.primary_text_view)).append(' ')
                    .append(text(layout.getChildAt(i), R.id.secondary_text_view)).append('|');
        }
        return s.toString();
    }

    /** The listed events as "name time|..." */
    private static String rows(View screen) {
        ListView list = screen.findViewById(R.id.listView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than read from the ListView's children, so
            // every item counts, not only those laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            s.append(text(row, R.id.event_name_text)).append(' ').append(text(row, R.id.event_date_text)).append('|');
        }
        return s.toString();
    }

    private static void tapDate(View screen, int index) {
        ((LinearLayout) screen.findViewById(R.id.date_linear_layout)).getChildAt(index).performClick();
    }

    private String nextUrl() {
        // Takes the next activity main started off the queue, so consecutive calls see consecutive
        // intents.
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    private static boolean tracked(String text) {
        // Tracking is seen only through log lines under the FA tag, matched by substring.
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains(text));
    }

    private static void store(String id, String name, long startAt, long endAt) {
        Event event = new Event();
        event.setId(id);
        event.setName(name);
        event.setEventCategoryId("cat000000001");
        event.setAllDay(false);
        event.setStartAt(startAt);
        event.setEndAt(endAt);
        // copyToRealmOrUpdate lets a test store the same id twice and replace the earlier event,
        // as startedEventsAndTimeText does.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(event));
    }

    // The Agenda from the menu: dates, a day's events, switching days, the category filter,
    // the EventList ad and a row opening the detail.
    @Test
    public void agenda() throws Exception {
        main = openMain();
        View screen = openAgenda();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof EventFragment);
        assertEquals(SAMPLE_DATES, dates(screen));
        assertEquals("Opening Keynote 9:00 AM - 10:30 AM|Welcome Mixer 5:00 PM - 7:00 PM|", rows(screen));
        // Index 1 is the second date button, the Saturday.
        tapDate(screen, 1);
        assertEquals("Harbour Walking Tour 10:00 AM - 12:00 PM|Tasting Lunch 12:30 PM - 2:00 PM|", rows(screen));

        tapFilter();
        CheckBox food = screen.findViewById(R.id.food_checkbox);
        // On first showing, the filter panel has the food box visible and checked.
        assertTrue(food.isShown() && food.isChecked());
        food.performClick();
        tapFilter();
        assertFalse(food.isShown());
        // Re-selecting the Saturday lists it again under the filter: Tasting Lunch drops out and
        // only Harbour Walking Tour remains.
        tapDate(screen, 1);
        assertEquals("Harbour Walking Tour 10:00 AM - 12:00 PM|", rows(screen));

        View ad = screen.findViewById(R.id.ad_placeholder);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        assertEquals("https://ads.example/eventlist", nextUrl());

        // Tapping the first remaining row opens its detail in flContent.
        shadowOf((ListView) screen.findViewById(R.id.listView)).performItemClick(0);
        shadowOf(main.getMainLooper()).idle();
        View detail = main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        assertEquals("Harbour Walking Tour", text(detail, R.id.event_name_text));
    }

    // Rule: an event belongs to the day of its start in the app's zone, from midnight on.
    @Test
    public void dayWindows() throws Exception {
        main = openMain();
        store("evt000000007", "Late Show", 4085015400L, 4085019000L); // Jun 12, 11:30 PM
        store("evt000000008", "Midnight Run", 4085017200L, 4085020800L); // Jun 13, 12:00 AM
        View screen = openAgenda();
        assertEquals(SAMPLE_DATES, dates(screen));
        // The 11:30 PM start is the last row of the Friday, and its time text runs past midnight
        // to 12:30 AM.
        assertTrue(rows(screen).endsWith("|Late Show 11:30 PM - 12:30 AM|"));
        tapDate(screen, 1);
        // The 12:00 AM start belongs to the next day and is listed first there; the rows string
        // doubles as the failure message.
        assertTrue(rows(screen), rows(screen).startsWith("Midnight Run 12:00 AM - 1:00 AM|"));
    }

    // Rules: an event that started more than 5 hours ago gets no date; the time text is the start
    // alone once the end has passed, and "All Day" for all-day events.
    @Test
    public void startedEventsAndTimeText() throws Exception {
        main = openMain();
        // Seconds since the epoch, the unit of the event times.
        long now = System.currentTimeMillis() / 1000L;
        // Started 6 hours ago, beyond the 5-hour limit, so the dates stay the three sample days.
        store("evt000000007", "Early Run", now - 6 * 3600, now - 3600);
        assertEquals(SAMPLE_DATES, dates(openAgenda()));

        // The same id again, now started 4 hours ago: within the limit, it adds its own day in
        // front of the sample dates.
        store("evt000000007", "Early Run", now - 4 * 3600, now - 3600);
        View screen = openAgenda();
        // The expected date and time are formatted in Constant.TIME_ZONE, so the check holds
        // whatever zone the test machine uses.
        ZonedDateTime start = Instant.ofEpochSecond(now - 4 * 3600).atZone(ZoneId.of(Constant.TIME_ZONE));
        assertEquals(DateTimeFormatter.ofPattern("MMM d EEEE|", Locale.US).format(start) + SAMPLE_DATES, dates(screen));
        // The end passed an hour ago, so only the start time shows, without a range.
        assertEquals("Early Run " + DateTimeFormatter.ofPattern("h:mm a", Locale.US).format(start) + "|", rows(screen));
        // Index 3 is now the Sunday, because the added day moved the sample days one place right.
        tapDate(screen, 3);
        assertEquals("Workshop Day All Day|Closing Dinner 7:00 PM - 10:00 PM|", rows(screen));
    }

    // Rule: with every category unchecked the agenda is empty, without a crash; a stored category
    // that has no filter box stays listed.
    @Test
    public void filterNothing() throws Exception {
        main = openMain();
        View screen = openAgenda();
        tapFilter();
        for (int id : new int[] {R.id.food_checkbox, R.id.travel_checkbox, R.id.networking_checkbox, R.id.educational_checkbox}) {
            ((CheckBox) screen.findViewById(id)).setChecked(false);
        }
        // Closing the filter applies it with all four boxes unchecked.
        tapFilter();
        // With no events left, there are no date buttons at all.
        assertEquals("", dates(screen));
        assertEquals("", rows(screen));

        store("evt000000009", "Jazz Night", 4085004600L, 4085008200L); // Jun 12, 8:30 PM
        // The new event is moved to a stored Music category that has no checkbox.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            EventCategory music = new EventCategory();
            music.setId("cat000000009");
            music.setName("Music");
            realm.copyToRealmOrUpdate(music);
            realm.where(Event.class).equalTo("id", "evt000000009").findFirst().setEventCategoryId("cat000000009");
        });
        // Opening and closing the filter applies it again to the changed store.
        tapFilter();
        tapFilter();
        // Only the event whose category has no box remains, although every box is still unchecked.
        assertEquals("Jun 12 Friday|", dates(screen));
        assertEquals("Jazz Night 8:30 PM - 9:30 PM|", rows(screen));
    }

    // The event detail: texts, the sponsor ad, empty social links disabled, the map button.
    @Test
    public void eventDetail() throws Exception {
        main = openMain();
        View screen = detail("evt000000002");
        assertEquals("Welcome Mixer|Friday|Jun 12|5:00 PM - 7:00 PM|Harbour Café|12 Quay Street, Sample City|",
                text(screen, R.id.event_name_text, R.id.event_day_text, R.id.event_date_text, R.id.event_time_text,
                        R.id.event_location_text, R.id.event_address_text));
        // This sample event has a sponsor, so the ad is shown and opens the sponsor's site.
        View ad = screen.findViewById(R.id.ad_placeholder);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        assertEquals("https://sponsor-one.example/", nextUrl());
        assertTrue(tracked("name=event_ad_click"));
        // Its social links are empty, so all four buttons are disabled.
        for (int id : SOCIAL) assertFalse(screen.findViewById(id).isEnabled());
        screen.findViewById(R.id.view_on_map_btn).performClick();
        // The map button opens a geo: URI built from the event's latitude and longitude.
        assertEquals("geo:49.1012,-122.9045", nextUrl());
    }

    // Rules: an about link opens; a set social link opens and is tracked as a "social" share; no
    // sponsor hides the ad; an event without coordinates hides the map button.
    @Test
    public void detailBranches() throws Exception {
        main = openMain();
        TextView about = detail("evt000000003").findViewById(R.id.event_about_text);
        ((Spanned) about.getText()).getSpans(0, about.length(), ClickableSpan.class)[0].onClick(about);
        assertEquals("https://tours.example/harbour", nextUrl());

        View screen = detail("evt000000001");
        // This event has no sponsor, so the ad is gone, but all of its social links are set.
        assertEquals(View.GONE, screen.findViewById(R.id.ad_placeholder).getVisibility());
        for (int id : SOCIAL) assertTrue(screen.findViewById(id).isEnabled());
        screen.findViewById(R.id.foot_facebook).performClick();
        assertEquals("https://social.example/opening-keynote", nextUrl());
        assertTrue(tracked("name=share") && tracked("content_type=social"));

        assertEquals(View.GONE, detail("evt000000004").findViewById(R.id.view_on_map_btn).getVisibility());
    }
}
