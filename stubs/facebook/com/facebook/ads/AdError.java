/*
 * Stand-in for AdError (Facebook Audience Network), an ad service that can't be had here.
 */
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    /**
     * The error code is dropped here, while the SDK keeps it for getErrorCode.
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
