/*
 * Stand-in for LoginResult (Facebook login SDK), a sign-in service that can't be had here:
 * a successful login's token (see LoginManager).
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
