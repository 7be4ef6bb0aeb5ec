// Stand-in for Firebase Auth's GoogleAuthProvider (firebase-auth is not served here): turns the
// id token of a Google Sign-In account into a credential for FirebaseAuth.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    /** The credential holds when it carries an id token. */
    public static AuthCredential getCredential(final String idToken, String accessToken) {
        return new AuthCredential() {
            @Override
            String refusal(FirebaseAuth auth) {
                // Any non-empty token passes; Firebase's server would verify it.
                return idToken == null || idToken.isEmpty() ? "Google credential without an id token" : null;
            }
        };
    }
}
