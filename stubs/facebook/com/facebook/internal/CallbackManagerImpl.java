/*
 * Stand-in for CallbackManagerImpl (Facebook login SDK), a sign-in service that can't be had
 * here: keeps one callback per request code and hands it the matching activity results.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /** Request codes the SDK starts its activities with: the default offset 0xface plus the kind. */
    public enum RequestCodeOffset {
        /**
         * Only Login here, while the SDK's enum has more kinds, such as Share.
         */
        Login(0);

        private static final int DEFAULT_OFFSET = 0xface;
        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return DEFAULT_OFFSET + offset;
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
