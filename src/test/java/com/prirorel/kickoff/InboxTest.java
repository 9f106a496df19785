/*
 * Tests the Breaking News screen, the first item of the side menu, on the sample messages and on a
 * message written into Realm during the test. Rows are built straight from the list adapter and
 * read as trimmed text, and links are followed by clicking their spans and reading the started
 * view intent. The unread badge on the main screen, read through badge(main), is checked before
 * and after the screen shows the messages, together with the NEWS_COUNT value in default shared
 * preferences.
 */
package com.prirorel.kickoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirorel.kickoff.data.Message;
import com.prirorel.kickoff.view.main.MainActivity;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class InboxTest extends ServerTest {

    private MainActivity main;

    /** Opens Breaking News from the menu of the main screen, which is opened first. */
    private View openNews() {
        shadowOf((ListView) main.findViewById(R.id.menu_listview)).performItemClick(0);
        shadowOf(main.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    private static View row(ListView list, int position) {
        // Building the row from the adapter makes any position readable, whether laid out or not.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    /** Taps the first link of a text view and returns the URL of the view intent it started. */
    private static String tapLink(TextView view) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
        // The intent is taken from the application's queue and must be a view intent before its
        // URL is returned.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    // Breaking News from the menu: past messages newest first with date, time, link and
    // photo, the News ad, and the badge reset.
    @Test
    public void breakingNews() throws Exception {
        main = openMain();
        // All four sample messages are unread before the screen opens.
        assertEquals("4", badge(main));
        View screen = openNews();

        ListView list = screen.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        // Newest first: the expected beginnings of the message texts, in list order.
        String[] starts = {"Shuttle times", "The full agenda", "Registration opens", "Welcome!"};
        for (int i = 0; i < starts.length; i++) {
            assertTrue(text(row(list, i), R.id.text_view).startsWith(starts[i]));
        }
        assertEquals("SUNDAY, JUNE 1, 2025", text(row(list, 0), R.id.date_text_view));
        assertEquals("1:00 AM", text(row(list, 0), R.id.time_text_view));
        assertEquals("https://events.example/agenda", tapLink(row(list, 1).findViewById(R.id.text_view)));

        // The third message has a photo; tapping it shows a dialog.
        row(list, 2).findViewById(R.id.photo_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View ad = screen.findViewById(R.id.ad_placeholder);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        assertEquals("https://ads.example/news", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains("name=news_ad_click")));

        // Showing the screen stores the four messages seen as NEWS_COUNT, and the badge
        // disappears.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(main).getInt("NEWS_COUNT", -1));
        assertNull(badge(main));
    }

    // Rule: a message stored later raises the badge until the refresh broadcast re-reads the store;
    // its link without a scheme opens with "http://"; the screen, left, closes what it opened.
    @Test
    public void refreshBroadcast() throws Exception {
        main = openMain();
        int open = openRealms();
        View screen = openNews();
        // Sent a minute ago, so it is in the past and sorts first.
        Message late = new Message();
        late.setId("msg000000009");
        late.setKind("inbox");
        late.setPhotoUrl("");
        late.setMessage("<p>Late: <a href=\"news.example/late\">read more</a></p>");
        late.setSendAt(System.currentTimeMillis() / 1000L - 60);
        // The extra Realm instance is closed after writing, so it is not still open when
        // openRealms is compared at the end.
        try (Realm store = Realm.getDefaultInstance()) {
            store.executeTransaction(realm -> realm.copyToRealmOrUpdate(late));
        }
        // The store change alone raises the badge by one, before the screen has reloaded.
        assertEquals("1", badge(main));

        // The screen listens for this action; idling lets the broadcast's handler run before the
        // checks.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.prirorel.dt.inboxrefresh"));
        shadowOf(main.getMainLooper()).idle();
        // NEWS_COUNT now includes the late message too.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(main).getInt("NEWS_COUNT", -1));
        assertNull(badge(main));

        ListView list = screen.findViewById(R.id.listView);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("http://news.example/late", tapLink(row(list, 0).findViewById(R.id.text_view)));
        closeScreen(main);
        assertEquals(open, openRealms());
    }
}
