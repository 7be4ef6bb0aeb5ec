// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth stays out). See GoogleSignIn
// for the account-picker Intent and its answer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The account-picker request: action GoogleSignIn.ACTION_SIGN_IN with the server client id. */
    public Intent getSignInIntent() {
        // Google's intent opens Play services' picker; this one only names an action.
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }
}
