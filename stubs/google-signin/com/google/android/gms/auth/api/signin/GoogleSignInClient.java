/*
 * Stand-in for GoogleSignInClient (play-services-auth), a sign-in service that can't be had
 * here: getSignInIntent gives a plain Intent (the caller hands back a result Intent, see
 * GoogleSignIn for its extras); signOut and revokeAccess succeed on the main looper.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Unlike the real client, it does not extend GoogleApi and has no silentSignIn.
 */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.SIGN_IN_ACTION);
    }

    public Task<Void> signOut() {
        return completedLater();
    }

    public Task<Void> revokeAccess() {
        return completedLater();
    }

    private static Task<Void> completedLater() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }
}
