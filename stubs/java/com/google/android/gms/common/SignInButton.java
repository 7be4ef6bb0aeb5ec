// Stand-in for Google Sign-In's SignInButton (play-services-base stays out): a plain Button that
// layouts can hold. It reads "Sign in" unless the layout gives it a text.
package com.google.android.gms.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Google's SignInButton is a FrameLayout drawing its own styled button.
 */
public class SignInButton extends Button {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText("Sign in");
        }
    }
}
