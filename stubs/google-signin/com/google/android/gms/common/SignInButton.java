/*
 * Stand-in for SignInButton (play-services-base), part of Google sign-in, a sign-in service that
 * can't be had here: a plain frame holding a "Sign in" label, usable in layouts. Clicks go to the
 * listener set on the button itself.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike the real button, there is no setColorScheme or setStyle.
 */
public final class SignInButton extends FrameLayout {

    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;

    private final TextView label;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setSize(SIZE_STANDARD);
    }

    public void setSize(int buttonSize) {
        switch (buttonSize) {
            case SIZE_WIDE:
                label.setText("Sign in with Google");
                break;
            case SIZE_ICON_ONLY:
                // The label is empty: unlike the real button, no Google logo is drawn for any
                // size.
                label.setText("");
                break;
            default:
                label.setText("Sign in");
                break;
        }
    }
}
