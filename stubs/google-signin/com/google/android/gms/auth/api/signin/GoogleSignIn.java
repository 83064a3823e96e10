/*
 * Stand-in for GoogleSignIn (play-services-auth), a sign-in service that can't be had here.
 * There is no Google account picker: the signed-in account comes from the result Intent that the
 * caller (a test) hands back for the sign-in request. That Intent carries String extras
 *   "email"       - the account's e-mail (required: without it the sign-in failed / was cancelled)
 *   "displayName" - the account's display name
 *   "photoUrl"    - optional, the account's photo URL
 * A null Intent, or one without "email", is a failed sign-in (status 12501, SIGN_IN_CANCELLED).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_DISPLAY_NAME = "displayName";
    static final String EXTRA_PHOTO_URL = "photoUrl";

    /** Action of the plain Intent returned for starting a sign-in; nothing needs to resolve it. */
    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED in the real library. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /**
     * The context and options are ignored, so every client is alike, unlike the real client, which
     * is configured by them.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The returned Task is already complete, as with the real call. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED")));
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        return Tasks.forResult(new GoogleSignInAccount(email,
                data.getStringExtra(EXTRA_DISPLAY_NAME), photo == null ? null : Uri.parse(photo)));
    }
}
