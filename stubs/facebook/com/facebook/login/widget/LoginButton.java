/*
 * Stand-in for LoginButton (Facebook login SDK), a sign-in service that can't be had here:
 * a plain button for layouts. A click starts, for result, a plain Intent (action
 * "com.facebook.login.LOGIN", String[] extra "permissions") with request code 64206 from the
 * hosting activity; nothing needs to resolve it. The caller hands back the result Intent that
 * LoginManager reads (String extras "email", "name").
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private String[] readPermissions = new String[0];

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText() == null || getText().length() == 0) {
            setText("Continue with Facebook");
        }
        // setOnClickListener is not overridden here, so a listener set later replaces the login
        // click, while the SDK's button keeps its own listener and calls both.
        super.setOnClickListener(view -> startLogin());
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = permissions.clone();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    private void startLogin() {
        Activity activity = hostActivity(getContext());
        if (activity == null) {
            return;
        }
        Intent login = new Intent("com.facebook.login.LOGIN");
        login.putExtra("permissions", readPermissions);
        activity.startActivityForResult(login, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    private static Activity hostActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
