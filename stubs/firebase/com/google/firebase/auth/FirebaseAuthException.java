// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which needs Google's
// servers: the exception a failed sign-in or account creation task holds.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        // errorCode is stored unchecked, whereas the real constructor rejects an empty one.
        this.errorCode = errorCode;
    }

    /** e.g. ERROR_EMAIL_ALREADY_IN_USE, ERROR_USER_NOT_FOUND, ERROR_WRONG_PASSWORD. */
    public String getErrorCode() {
        return errorCode;
    }
}
