// Stand-in for Firebase Auth's AuthResult (firebase-auth is not served here): the value of a
// successful FirebaseAuth.signInWithCredential Task. The app reads nothing from it.
package com.google.firebase.auth;

/**
 * Empty, unlike Firebase's, which has getUser.
 */
public interface AuthResult {
}
