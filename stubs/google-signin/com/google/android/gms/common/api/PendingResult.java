/*
 * Stand-in for PendingResult (play-services-base), part of Google sign-in, a sign-in service that
 * can't be had here: the result of a stand-in call, delivered to the callback on the main looper.
 */
package com.google.android.gms.common.api;

/**
 * The real one also has await.
 */
public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
