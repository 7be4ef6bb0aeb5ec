// Stand-in for Firebase Auth's PhoneAuthProvider (firebase-auth is not served here).
// verifyPhoneNumber makes a verification id and a random 6-digit code and "texts" it by writing
//   Log.i("PhoneAuthProvider", "Text message to <phone number>: verification code <code>")
// (the code is the last 6 characters of the message); the person running the app reads it from
// logcat, a Robolectric test from ShadowLog.getLogsForTag("PhoneAuthProvider"). Then it posts
// onCodeSent(verificationId, token) to the main looper. There is no auto-retrieval, so
// onVerificationCompleted is never called and the timeout is not used. A number that is not a
// valid phone number (E.164: "+", 8 to 15 digits; under +91, India's, 10 digits after the 91) is
// refused as the real service refuses it: nothing is texted and onVerificationFailed is posted.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

public class PhoneAuthProvider {
    private static final SecureRandom random = new SecureRandom();

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(final PhoneAuthOptions options) {
        String number = String.valueOf(options.phoneNumber);
        if (!number.matches("\\+[1-9][0-9]{7,14}") || (number.startsWith("+91") && number.length() != 13)) {
            new Handler(Looper.getMainLooper()).post(() -> options.callbacks.onVerificationFailed(
                    new FirebaseException("The format of the phone number provided is incorrect: " + number)));
            return;
        }
        // Every call makes a fresh id and code with no quota, where Firebase can refuse with
        // too-many-requests.
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        synchronized (options.auth) {
            // Codes never expire here; Firebase's do, failing sign-in with a session-expired
            // error.
            options.auth.sentCodes.put(verificationId, code);
        }
        Log.i("PhoneAuthProvider", "Text message to " + options.phoneNumber + ": verification code " + code);
        new Handler(Looper.getMainLooper()).post(() ->
                options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
