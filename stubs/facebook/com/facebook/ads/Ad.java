/*
 * Stand-in for Ad (Facebook Audience Network), an ad service that can't be had here:
 * what every stand-in ad has in common.
 */
package com.facebook.ads;

public interface Ad {

    String getPlacementId();
}
