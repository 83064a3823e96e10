/*
 * Stand-in for MobileAds (Google AdMob), an ad service that can't be had here:
 * there is nothing to set up, so initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
