/*
 * Stand-in for LoginManager (Facebook login SDK), a sign-in service that can't be had here.
 * There is no Facebook login screen: the account comes from the result Intent the caller (a test)
 * hands back for the login request (request code 64206, as started by LoginButton). That Intent
 * carries String extras
 *   "email" - the account's e-mail (required: without it, or with no Intent, the login is cancelled)
 *   "name"  - the account's name
 *   "id"    - optional, the Facebook user id (made from the e-mail when absent)
 * On success an AccessToken holding them becomes current and the callback gets onSuccess.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Locale;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> {
                    // The result code is not read here, while the SDK treats a cancelled result as
                    // onCancel; here only a missing e-mail cancels, and onError is never called.
                    deliver(data, callback);
                    return true;
                });
    }

    private static void deliver(Intent data, FacebookCallback<LoginResult> callback) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            callback.onCancel();
            return;
        }
        String name = data.getStringExtra("name");
        String id = data.getStringExtra("id");
        if (id == null) {
            id = Integer.toUnsignedString(email.toLowerCase(Locale.ROOT).hashCode());
        }
        AccessToken token = new AccessToken(id, email, name == null ? "" : name);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
