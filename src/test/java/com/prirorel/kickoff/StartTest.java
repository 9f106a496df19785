/*
 * Follows start-up from the splash screen to the main screen. It checks the splash title and its
 * delay, then the open locked drawer, menu titles, news badge, slide arrows and login button on
 * the sample data.
 */
package com.prirorel.kickoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prirorel.kickoff.view.main.LoginFragment;
import com.prirorel.kickoff.view.main.MainActivity;
import com.prirorel.kickoff.view.main.SplashScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ServerTest {

    // The splash leads after 2 s to the main screen with its locked menu, badge, slides and login button.
    @Test
    public void splashLeadsToMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The clock is read before the splash is built, so the delay check covers its whole setup.
        long start = System.currentTimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Kickoff", ((TextView) layout.getChildAt(0)).getText().toString());
        // Waits until the splash starts its next activity. At least 2000 ms must have passed by
        // then.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The splash's intent is only inspected; openMain builds the main screen itself.
        MainActivity main = openMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The drawer is open and locked open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(Gravity.START));
        ListView menu = main.findViewById(R.id.menu_listview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.menu_title)).getText().toString());
        }
        assertEquals(List.of("Breaking News", "Agenda", "Map", "Explore", "Camera", "Frequently Asked Questions", "Sponsors"), titles);
        assertEquals("4", badge(main));

        // Left at the first slide stays there, right walks to the last one and stays, left goes back.
        List<String> slides = new ArrayList<>();
        // With six slides: left on the first stays on News, five rights reach Event Website, the
        // sixth right stays there, and the final left returns to Our Sponsors.
        for (int arrow : new int[] {R.id.left_arrow, R.id.right_arrow, R.id.right_arrow, R.id.right_arrow,
                R.id.right_arrow, R.id.right_arrow, R.id.right_arrow, R.id.left_arrow}) {
            main.findViewById(arrow).performClick();
            // header_txt is looked up inside the carousel, so the title read is the shown slide's.
            slides.add(((TextView) main.findViewById(R.id.carouselView).findViewById(R.id.header_txt)).getText().toString());
        }
        assertEquals(List.of("News", "Agenda", "Getting Around", "Harbour Café", "Our Sponsors", "Event Website",
                "Event Website", "Our Sponsors"), slides);

        // The login button sits in the menu's scroll view. Idling lets the LoginFragment
        // transaction commit.
        main.findViewById(R.id.menu_scrollview).findViewById(R.id.login_button).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof LoginFragment);
    }
}
