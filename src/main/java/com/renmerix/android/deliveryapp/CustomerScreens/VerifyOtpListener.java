/*
 * Handles the OTP dialog's Verify button. A blank entry shows a toast and reopens the prompt as a
 * retry; otherwise it builds a credential from the fragment's verificationId and the typed code
 * and signs in with the fragment's FirebaseAuth. It passes itself and the dialog to
 * OtpVerifyCallback, which reads its fields.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.renmerix.android.deliveryapp.R;

import models.Customer;

class VerifyOtpListener implements DialogInterface.OnClickListener {
    final CustomerEditFragment fragment;
    final EditText otpInput;
    final Customer customer;

    VerifyOtpListener(CustomerEditFragment fragment, EditText otpInput, Customer customer) {
        this.fragment = fragment;
        this.otpInput = otpInput;
        this.customer = customer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (otpInput.getText().toString().equals("")) {
            try {
                Toast.makeText(fragment.getContext(), R.string.enter_otp, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            dialog.cancel();
            fragment.showOtpPrompt(customer, 2);
        } else {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(fragment.verificationId, otpInput.getText().toString());
            // Binding the listener to the activity means Firebase drops it when that activity
            // stops, so the result is not delivered to a stopped screen.
            fragment.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(fragment.activity, new OtpVerifyCallback(this, dialog));
        }
    }
}
