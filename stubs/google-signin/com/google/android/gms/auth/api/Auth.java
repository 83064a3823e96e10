/*
 * Stand-in for Auth (play-services-auth), a sign-in service that can't be had here.
 * GoogleSignInApi.getSignInIntent gives a plain Intent; the caller (a test) hands back a result
 * Intent with String extras "email" and "displayName" (optional "photoUrl"), and
 * getSignInResultFromIntent turns it into a successful result with that account. A null Intent or
 * one without "email" gives a failed result (isSuccess false, null account). signOut and
 * revokeAccess always succeed; their callback runs on the main looper.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new StandInSignInApi();

    private Auth() {
    }

    private static final class StandInSignInApi implements GoogleSignInApi {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return GoogleSignIn.getClient(client.getContext(), GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent();
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                return new GoogleSignInResult(task.getResult(), Status.RESULT_SUCCESS);
            }
            ApiException failure = (ApiException) task.getException();
            return new GoogleSignInResult(null, new Status(failure.getStatusCode()));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            // The client is ignored and the status is always success, whereas the real calls reach
            // Google's servers and can fail.
            return new ReadyResult<>(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            return new ReadyResult<>(Status.RESULT_SUCCESS);
        }
    }

    /** A result that is already known; the callback still runs later, on the main looper. */
    private static final class ReadyResult<R extends Result> extends PendingResult<R> {
        private final R result;

        ReadyResult(R result) {
            this.result = result;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }
    }
}
