/*
 * An enum of every screen, each pairing a toolbar title with the fragment class that displays it;
 * base has an empty title and no fragment. The all array selects which screens the drawer lists
 * and their order, leaving out base, login, the detail screens and the camera roll, edit and share
 * screens.
 */
package com.prirorel.kickoff.common.utilities;

import com.prirorel.kickoff.view.Map.MapFragment;
import com.prirorel.kickoff.view.camera.CameraEditFragment;
import com.prirorel.kickoff.view.camera.CameraFragment;
import com.prirorel.kickoff.view.camera.CameraRollFragment;
import com.prirorel.kickoff.view.camera.CameraShareFragment;
import com.prirorel.kickoff.view.event.EventDetailFragment;
import com.prirorel.kickoff.view.event.EventFragment;
import com.prirorel.kickoff.view.explore.ExploreListFragment;
import com.prirorel.kickoff.view.explore.VendorDetailFragment;
import com.prirorel.kickoff.view.help.HelpDetailFragment;
import com.prirorel.kickoff.view.help.HelpFragment;
import com.prirorel.kickoff.view.inbox.InboxFragment;
import com.prirorel.kickoff.view.main.LoginFragment;
import com.prirorel.kickoff.view.sponsor.SponsorFragment;

/**
 * The app's screens. The constant's name is the view name that is tracked, title() is the
 * toolbar title and initialFragment() the fragment class that shows the screen.
 */
public enum Menu {
    /**
     * base has no fragment, so initialFragment() returns null for it and callers that create a
     * fragment from the class must skip it.
     */
    base("", null),
    login("Log In", LoginFragment.class),
    inbox("Breaking News", InboxFragment.class),
    event("Agenda", EventFragment.class),
    eventDetail("Event Details", EventDetailFragment.class),
    map("Map", MapFragment.class),
    explore("Explore", ExploreListFragment.class),
    exploreDetail("Business Details", VendorDetailFragment.class),
    camera("Camera", CameraFragment.class),
    cameraRoll("Camera Roll", CameraRollFragment.class),
    cameraEdit("Edit Photo", CameraEditFragment.class),
    cameraShare("Share Photo", CameraShareFragment.class),
    help("FAQs", HelpFragment.class),
    /**
     * help and helpDetail share the "FAQs" title, so the title alone does not identify a screen.
     */
    helpDetail("FAQs", HelpDetailFragment.class),
    sponsor("Sponsors", SponsorFragment.class);

    /**
     * The drawer menu's entries, in the order of its titles.
     */
    public static final Menu[] all = {inbox, event, map, explore, camera, help, sponsor};

    private final String title;
    /**
     * A raw Class, holding null only for base.
     */
    private final Class initialFragment;

    Menu(String title, Class initialFragment) {
        this.title = title;
        this.initialFragment = initialFragment;
    }

    public String title() {
        return title;
    }

    public Class initialFragment() {
        return initialFragment;
    }
}
