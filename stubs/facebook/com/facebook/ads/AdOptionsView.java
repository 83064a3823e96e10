/*
 * Stand-in for AdOptionsView (Facebook Audience Network), an ad service that can't be had here:
 * an empty view where the "AdChoices" mark would show.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        setContentDescription("AdChoices");
    }
}
