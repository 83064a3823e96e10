/*
 * Stand-in for AdListener (Facebook Audience Network), an ad service that can't be had here:
 * banner events; the stand-in AdView loads nothing, so none of them is called.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
