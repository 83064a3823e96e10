/*
 * Stand-in for NativeAdBase (Facebook Audience Network), an ad service that can't be had here:
 * a native ad with fixed placeholder texts.
 */
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {

    private final String placementId;

    NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public String getAdvertiserName() {
        return "Sponsored";
    }

    public String getAdBodyText() {
        return "Advertisement";
    }

    public String getAdSocialContext() {
        return "Audience Network";
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    /**
     * Always true here, while the SDK answers from the loaded ad.
     */
    public boolean hasCallToAction() {
        return true;
    }

    public abstract void unregisterView();
}
