/*
 * Handles the result of signing in with the OTP credential. Success closes the OTP dialog and
 * saves the pending vendor through the fragment's updateVendor, and failure reopens the prompt. It
 * reaches the fragment, its progress bar and the vendor through the VerifyOtpListener that created
 * it.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.renmerix.android.deliveryapp.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

class OtpVerifyCompleteListener implements OnCompleteListener<AuthResult> {
    final VerifyOtpListener verifyListener;
    final DialogInterface dialog;

    OtpVerifyCompleteListener(VerifyOtpListener verifyListener, DialogInterface dialog) {
        this.verifyListener = verifyListener;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            dialog.cancel();

            try {
                Toast.makeText(verifyListener.fragment.getContext(), R.string.verified, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                //Do Nothing
            }


            verifyListener.fragment.progressBar.setVisibility(View.VISIBLE);
            verifyListener.fragment.updateVendor(verifyListener.vendor);


        } else {
            try {
                Toast.makeText(verifyListener.fragment.getContext(), R.string.incorrect_otp, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                //Do Nothing
            }
            dialog.cancel();
            // Request 2 reopens the dialog without resetting the shared countdown, so the retry
            // shows the seconds left from the first prompt.
            verifyListener.fragment.promptOtp(verifyListener.vendor, 2);
        }
    }
}
