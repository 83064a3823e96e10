/*
 * Stand-in for AudienceNetworkAds (Facebook Audience Network), an ad service that can't be had
 * here: there is nothing to set up, so initialising does nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
