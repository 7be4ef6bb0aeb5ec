// Stand-in for Firebase Auth's AuthCredential (firebase-auth is not served here): what
// FirebaseAuth.signInWithCredential checks.
package com.google.firebase.auth;

/**
 * Lacks Firebase's getProvider and getSignInMethod.
 */
public abstract class AuthCredential {
    AuthCredential() {
    }

    /** Why auth must refuse this credential, or null when it holds. */
    abstract String refusal(FirebaseAuth auth);
}
