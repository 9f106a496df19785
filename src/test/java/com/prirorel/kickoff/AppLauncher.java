/*
 * Launches the app as a device would: it resolves the launcher activity from the manifest, starts
 * the splash screen and waits until that has started the next activity and the store holds menu
 * slides. It then builds MainActivity from that very intent. It prints the two class names, each
 * laid-out menu row title with its unread count when the badge is visible, and one carousel header
 * per stored slide, pressing the right arrow after each. Under native graphics it also draws the
 * window into a PNG under target.
 */
package com.prirorel.kickoff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirorel.kickoff.data.MenuSlide;
import com.prirorel.kickoff.view.main.MainActivity;
import com.prirorel.kickoff.view.main.SplashScreen;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The start command (README): runs the app under Robolectric against the API stand-in on the
 * sample data, from the manifest's launcher to the main screen, and prints what that shows.
 * Run by name only: mvn -B test -Dtest=AppLauncher
 */
public class AppLauncher extends ServerTest {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Taken from the package manager, so the printed class is whatever the manifest declares
        // as launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launcher.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreen.class, launcher).setup();

        // The splash opens MainActivity after its 2 s wait; meanwhile the start-up registers and
        // mirrors the data.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && Realm.getDefaultInstance().where(MenuSlide.class).findAll().size() > 0);
        // Removes the intent that the peek above only looked at.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Then: " + next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        ListView menu = main.findViewById(R.id.menu_listview);
        System.out.println("Main screen menu:");
        // Only rows the ListView has laid out as children are printed.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            View badge = row.findViewById(R.id.unread_view);
            System.out.println("  " + ((TextView) row.findViewById(R.id.menu_title)).getText()
                    + (badge.getVisibility() == View.VISIBLE ? "  [" + ((TextView) row.findViewById(R.id.unread_text)).getText() + " unread]" : ""));
        }
        System.out.println("Slides:");
        View right = main.findViewById(R.id.right_arrow);
        // One pass per stored slide: the current header is printed, then the arrow is pressed to
        // move on.
        for (int i = 0; i < Realm.getDefaultInstance().where(MenuSlide.class).findAll().size(); i++) {
            System.out.println("  " + ((TextView) main.findViewById(R.id.carouselView).findViewById(R.id.header_txt)).getText());
            right.performClick();
        }

        // Drawing needs real pixels, so the screenshot is taken only in native graphics mode;
        // otherwise the run prints text alone.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // Idling first lets pending layout and posted work finish before the window is drawn.
            shadowOf(main.getMainLooper()).idle();
            View screen = main.getWindow().getDecorView();
            // The bitmap takes the laid-out size of the decor view.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }
    }
}
