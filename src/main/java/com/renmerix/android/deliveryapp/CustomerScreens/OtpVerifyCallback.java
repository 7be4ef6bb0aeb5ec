/*
 * Finishes the OTP check started by VerifyOtpListener, reaching the fragment and pending customer
 * through it. On success it closes the dialog and has the fragment PUT the customer; on failure it
 * closes the dialog and reopens a retry prompt with x = 2, which keeps the running Resend
 * countdown.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.renmerix.android.deliveryapp.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

class OtpVerifyCallback implements OnCompleteListener<AuthResult> {
    final VerifyOtpListener listener;
    final DialogInterface dialog;

    OtpVerifyCallback(VerifyOtpListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            dialog.cancel();
            try {
                Toast.makeText(listener.fragment.getContext(), R.string.verified, Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
            }
            // Shown here because updateCustomer only hides the bar when its response arrives.
            listener.fragment.progressBar.setVisibility(View.VISIBLE);
            listener.fragment.updateCustomer(listener.customer);
        } else {
            try {
                Toast.makeText(listener.fragment.getContext(), R.string.incorrect_otp, Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
            }
            dialog.cancel();
            // The retry dialog keeps any 60 s close timer started with the first prompt.
            listener.fragment.showOtpPrompt(listener.customer, 2);
        }
    }
}
