/*
 * Stand-in for AccessToken (Facebook login SDK), a sign-in service that can't be had here.
 * There is no Facebook server, so the token itself carries the profile the stand-in Graph API
 * answers with (id, name, email); LoginManager makes it from the login result Intent. The current
 * token is kept in memory for the process (LoginManager.logOut() clears it).
 */
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String userId;
    private final String email;
    private final String name;

    /** Stand-in only: the real token is made by the SDK from Facebook's reply. */
    public AccessToken(String userId, String email, String name) {
        this.userId = userId;
        this.email = email;
        this.name = name;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /**
     * Package-private here, unlike the SDK, where getUserId is public.
     */
    String getUserId() {
        return userId;
    }

    String getEmail() {
        return email;
    }

    String getName() {
        return name;
    }
}
