/*
 * Stand-in for AppEventsLogger (Facebook SDK), an analytics service that can't be had here:
 * app activation events are dropped.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
