// Stand-in for Firebase Auth's PhoneAuthCredential (firebase-auth is not served here): a
// verification id with the code the user typed, made by PhoneAuthProvider.getCredential.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    private final String verificationId;
    /**
     * No getSmsCode here, unlike Firebase's PhoneAuthCredential.
     */
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override
    String refusal(FirebaseAuth auth) {
        String sent = auth.sentCodes.get(verificationId);
        if (sent == null) {
            return "Unknown verification id";
        }
        return sent.equals(smsCode) ? null : "The verification code is wrong";
    }
}
