/*
 * Stand-in for GoogleApiClient (play-services-base), part of Google sign-in, a sign-in service
 * that can't be had here. There is no Play services connection: connect() finishes later on the
 * main looper (as the real one finishes asynchronously, so isConnected() is still false right
 * after connect()); it never fails. With enableAutoManage the client connects when the activity
 * starts and disconnects when it stops.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.common.ConnectionResult;

/**
 * Unlike the real client, there are no connection callbacks, isConnecting or blockingConnect.
 */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable finishConnect = () -> connected = true;
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (!connected) {
            mainHandler.removeCallbacks(finishConnect);
            mainHandler.post(finishConnect);
        }
    }

    public void disconnect() {
        mainHandler.removeCallbacks(finishConnect);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private FragmentActivity managingActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The stand-in never fails to connect, so the listener is never called.
            this.managingActivity = activity;
            return this;
        }

        /**
         * Neither the api nor its options is kept, so there is no per-api state such as the real
         * hasConnectedApi.
         */
        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context);
            // An observer added late is brought up to the current state, so a started activity
            // connects the client at once.
            if (managingActivity != null) {
                managingActivity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                    if (event == Lifecycle.Event.ON_START) {
                        client.connect();
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        client.disconnect();
                    }
                });
            }
            return client;
        }
    }
}
