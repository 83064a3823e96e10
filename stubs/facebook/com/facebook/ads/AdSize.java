/*
 * Stand-in for AdSize (Facebook Audience Network), an ad service that can't be had here:
 * the banner size names; the stand-in banner shows nothing, so the size is not used.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
