/*
 * Stand-in for FacebookCallback (Facebook login SDK), a sign-in service that can't be had here:
 * the login outcome callback (see LoginManager for when each method is called).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
