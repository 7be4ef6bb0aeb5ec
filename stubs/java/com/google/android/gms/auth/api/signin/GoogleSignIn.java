// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth stays out: only Google's service
// can fill its accounts). The account picker is played by whoever runs the app:
// GoogleSignInClient.getSignInIntent() gives an Intent with action ACTION_SIGN_IN
// ("com.google.android.gms.auth.GOOGLE_SIGN_IN") carrying EXTRA_SERVER_CLIENT_ID; the person or
// test answers the calling activity's onActivityResult with an Intent carrying the account as
// String extras EXTRA_EMAIL, EXTRA_DISPLAY_NAME and EXTRA_ID_TOKEN (in Robolectric:
// shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, answer)).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ID_TOKEN = "idToken";

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED: the picker was left without an account. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    /**
     * The activity is not used here; Google's getClient binds the client to it.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The account in the picker's answer; fails with ApiException when data carries no e-mail address. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "No account chosen")));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_ID_TOKEN));
        synchronized (GoogleSignIn.class) {
            lastAccount = account;
        }
        return Tasks.forResult(account);
    }

    /** The account taken last by getSignedInAccountFromIntent, or null. */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Kept only in a static field for this process and the context is unused; Google's reads
        // the account stored on the device, so it survives a restart.
        return lastAccount;
    }
}
