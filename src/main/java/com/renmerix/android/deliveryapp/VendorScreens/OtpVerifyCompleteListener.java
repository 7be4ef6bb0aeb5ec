package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.renmerix.android.deliveryapp.R;

import d.b.a.a.h.c_2;
import d.b.a.a.h.g;

class OtpVerifyCompleteListener implements c_2<Object> {
    final VerifyOtpListener verifyListener;
    final DialogInterface dialog;

    OtpVerifyCompleteListener(VerifyOtpListener verifyListener, DialogInterface dialog) {
        this.verifyListener = verifyListener;
        this.dialog = dialog;
    }

    @Override
    public void a(g<Object> task) {
        if (task.n()) {
            dialog.cancel();

            try {
                Toast.makeText(verifyListener.fragment.u(), R.string.verified, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                //Do Nothing
            }


            verifyListener.fragment.progressBar.setVisibility(View.VISIBLE);
            verifyListener.fragment.updateVendor(verifyListener.vendor);


        } else {
            try {
                Toast.makeText(verifyListener.fragment.u(), R.string.incorrect_otp, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                //Do Nothing
            }
            dialog.cancel();
            verifyListener.fragment.promptOtp(verifyListener.vendor, 2);
        }
    }
}
