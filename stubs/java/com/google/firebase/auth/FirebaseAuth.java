// Stand-in for Firebase Auth's FirebaseAuth (firebase-auth is not served here). It holds the
// codes PhoneAuthProvider "texted" and checks credentials against them; no Firebase server is asked.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    /** Verification id -> the 6-digit code sent for it by PhoneAuthProvider.verifyPhoneNumber. */
    final Map<String, String> sentCodes = new HashMap<>();
    private AuthCredential signedIn;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        // Works without any FirebaseApp; Firebase's getInstance throws IllegalStateException when
        // the default app is not initialized.
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Succeeds for a Google credential with an id token, or a phone credential with the code sent for its id. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String refusal = credential.refusal(this);
        if (refusal != null) {
            return Tasks.forException(new FirebaseException(refusal));
        }
        signedIn = credential;
        // The Task is already complete, where Firebase's completes after a server round trip.
        return Tasks.forResult(new AuthResult() {
        });
    }

    /** Forgets the signed-in user. */
    public synchronized void signOut() {
        signedIn = null;
    }
}
