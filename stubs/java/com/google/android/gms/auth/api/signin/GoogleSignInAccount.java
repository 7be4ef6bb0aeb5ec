// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth stays out): the account
// the picker answered with (see GoogleSignIn for the Intent extras it comes from).
package com.google.android.gms.auth.api.signin;

/**
 * Only three values; Google's account also has id, photo URL and scopes.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
