/*
 * Stand-in for GoogleSignInApi (play-services-auth), a sign-in service that can't be had here:
 * the interface behind Auth.GoogleSignInApi (see Auth and GoogleSignIn for the behaviour).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The real interface also has silentSignIn, which this stub lacks.
 */
public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> signOut(GoogleApiClient client);

    PendingResult<Status> revokeAccess(GoogleApiClient client);
}
