/*
 * Stand-in for CallbackManager (Facebook login SDK), a sign-in service that can't be had here:
 * it hands activity results to the callbacks registered for their request code (the login one is
 * CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), 64206); see LoginManager.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
