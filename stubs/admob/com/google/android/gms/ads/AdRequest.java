/*
 * Stand-in for AdRequest (Google AdMob), an ad service that can't be had here:
 * an empty request for the stand-in AdView, which loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
