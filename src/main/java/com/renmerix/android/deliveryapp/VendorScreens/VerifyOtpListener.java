/*
 * Handles the Verify button of the OTP dialog. An empty entry reopens the prompt. Otherwise the
 * typed code and the verificationId stored by the fragment's onCodeSent form a credential for
 * Firebase sign-in, whose result goes to OtpVerifyCompleteListener.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.renmerix.android.deliveryapp.R;

import models.Vendor;

class VerifyOtpListener implements DialogInterface.OnClickListener {
    final Vendor vendor;
    final EditText input;
    final VendorEditFragment fragment;


    VerifyOtpListener(VendorEditFragment fragment, EditText input, Vendor vendor) {
        this.vendor = vendor;
        this.input = input;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (input.getText().toString().equals("")) {
            try {
                Toast.makeText(fragment.vendorNavigation, R.string.enter_otp, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                //Do Nothing
            }
            dialog.cancel();

            // Request 2 keeps the running countdown instead of restarting it.
            fragment.promptOtp(vendor, 2);
        } else {

            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(fragment.verificationId, input.getText().toString());
            // Registering with the activity ties the listener to its lifecycle, so it is dropped
            // once the activity stops.
            fragment.firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(fragment.vendorNavigation, new OtpVerifyCompleteListener(this, dialog));
        }
    }
}
