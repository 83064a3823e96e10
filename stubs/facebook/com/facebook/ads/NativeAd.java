/*
 * Stand-in for NativeAd (Facebook Audience Network), an ad service that can't be had here:
 * a placeholder ad (texts in NativeAdBase). Registering views for interaction does nothing, as
 * there is no ad to open.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView,
                                           List<View> clickableViews) {
    }

    @Override
    public void unregisterView() {
    }
}
