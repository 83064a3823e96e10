/*
 * Stand-in for FacebookSdk (Facebook login SDK), a sign-in service that can't be had here:
 * there is nothing to set up, so initialising does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
