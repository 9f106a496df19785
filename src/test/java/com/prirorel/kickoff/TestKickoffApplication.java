package com.prirorel.kickoff;

import com.facebook.soloader.SoLoader;

/**
 * The app's Application for Robolectric (robolectric.properties): Fresco.initialize() needs
 * SoLoader's test mode there, as no native library folder exists.
 */
public class TestKickoffApplication extends KickoffApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
