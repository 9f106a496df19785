package com.prirorel.kickoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirorel.kickoff.data.Ad;
import com.prirorel.kickoff.data.Map;
import com.prirorel.kickoff.view.main.MainActivity;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class MapTest extends ServerTest {

    /**
     * Each test sets this through openMain before calling openMap, which reads the menu from it.
     */
    private MainActivity main;

    private View openMap() {
        // Position 2 is Map. The idle that follows lets the fragment transaction commit before its
        // view is read.
        shadowOf((ListView) main.findViewById(R.id.menu_listview)).performItemClick(2);
        shadowOf(main.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    private static String name(View screen) {
        return ((TextView) screen.findViewById(R.id.map_name_text)).getText().toString();
    }

    // The Map from the menu: the current map, the dropdown switcher, the photo viewer and
    // the Map ad.
    @Test
    public void map() throws Exception {
        main = openMain();
        View screen = openMap();
        assertEquals("Venue Map", name(screen));

        ListView list = screen.findViewById(R.id.map_list_view);
        screen.findViewById(R.id.map_switch_button).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // The two sample maps fill the dropdown.
        assertEquals(2, list.getAdapter().getCount());
        // Picking row 1 shows that map and hides the list again as INVISIBLE, not GONE.
        shadowOf(list).performItemClick(1);
        assertEquals("Town Map", name(screen));
        assertEquals(View.INVISIBLE, list.getVisibility());

        screen.findViewById(R.id.photo_view).performClick();
        // Tapping the photo shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View ad = screen.findViewById(R.id.ad_placeholder);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        assertEquals("https://ads.example/map", shadowOf(main).getNextStartedActivity().getDataString());
        // The ad click is tracked as a map_ad_click event.
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains("name=map_ad_click")));
    }

    // Rules: a map without a photo is not offered; an ad URL without a scheme opens with "http://".
    @Test
    public void photolessMapAndBareAdUrl() throws Exception {
        main = openMain();
        Realm realm = Realm.getDefaultInstance();
        Map blank = new Map();
        blank.setId("map000000003");
        blank.setName("Blank Map");
        blank.setPhotoUrl("");
        // Adds a map with an empty photo URL and strips the scheme from the Map ad's URL, both in
        // one transaction.
        realm.executeTransaction(r -> {
            r.copyToRealmOrUpdate(blank);
            r.where(Ad.class).equalTo("name", "Map").findFirst().setUrl("ads.example/map");
        });
        View screen = openMap();
        // The count stays at two, so the map without a photo is not offered.
        assertEquals(2, ((ListView) screen.findViewById(R.id.map_list_view)).getAdapter().getCount());
        screen.findViewById(R.id.ad_placeholder).performClick();
        assertEquals("http://ads.example/map", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
