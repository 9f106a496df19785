package com.prirorel.kickoff;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirorel.kickoff.common.utilities.Constant;
import com.prirorel.kickoff.data.Ad;
import com.prirorel.kickoff.data.Event;
import com.prirorel.kickoff.data.EventCategory;
import com.prirorel.kickoff.data.Help;
import com.prirorel.kickoff.data.Map;
import com.prirorel.kickoff.data.MenuSlide;
import com.prirorel.kickoff.data.Message;
import com.prirorel.kickoff.data.Sponsor;
import com.prirorel.kickoff.data.Tier;
import com.prirorel.kickoff.data.Vendor;
import com.prirorel.kickoff.view.main.MainActivity;

import io.realm.Realm;
import io.realm.RealmObject;

import apiserver.ApiServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app against the API stand-in on the sample data: the server starts before the app
 * does, so its start-up registers with it and mirrors its data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(new File("stubs/apiserver/sample-data.json"), 0);
        System.setProperty(Constant.API_URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Waits for the start-up's registration and its mirror of every sample class, then opens the
     * main screen, as the splash does.
     */
    public static MainActivity openMain() throws InterruptedException {
        Class<?>[] classes = {Ad.class, MenuSlide.class, Message.class, Help.class, Tier.class, Sponsor.class,
                Event.class, Map.class, Vendor.class, EventCategory.class};
        waitFor(() -> {
            for (Class<?> clazz : classes) {
                if (Realm.getDefaultInstance().where(clazz.asSubclass(RealmObject.class)).findFirst() == null) return false;
            }
            return true;
        });
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The menu's Breaking News badge as its row shows it now: the number, or null while hidden.
     */
    public static String badge(MainActivity main) {
        ListView menu = main.findViewById(R.id.menu_listview);
        View row = menu.getAdapter().getView(0, null, menu);
        if (row.findViewById(R.id.unread_view).getVisibility() != View.VISIBLE) return null;
        return ((TextView) row.findViewById(R.id.unread_text)).getText().toString();
    }

    /** The store's instances open now on the main thread. */
    public static int openRealms() {
        return Realm.getLocalInstanceCount(Realm.getDefaultConfiguration());
    }

    /** Leaves the screen shown in the main screen, as opening another one does: it is destroyed. */
    public static void closeScreen(MainActivity main) {
        main.loadFragment(new Fragment(), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run (Volley delivers its replies there) until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
