/*
 * Stand-in for the LeCloud player SDK (a renderer, not to be had): the members the app calls. It
 * takes the data source and reports the states the screens wait for; it draws no video.
 */
package com.lecloud.sdk;

import android.app.Application;

public class SdkInitializer {
    private static Application application;

    public static void initialize(Application app) {
        application = app;
    }

    /** Whether the application set the SDK up. */
    public static boolean isInitialized() {
        return application != null;
    }
}
