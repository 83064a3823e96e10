/*
 * Stand-in for GoogleSignInAccount (play-services-auth), a sign-in service that can't be had
 * here: the account is made from the extras of the sign-in result Intent (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Unlike the real account, it has no id or id token.
 */
public class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, String displayName, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
