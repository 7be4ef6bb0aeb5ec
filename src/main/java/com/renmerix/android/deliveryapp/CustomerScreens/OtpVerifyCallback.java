package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.renmerix.android.deliveryapp.R;

import d.b.a.a.h.c_2;
import d.b.a.a.h.g;

class OtpVerifyCallback implements c_2<Object> {
    final VerifyOtpListener listener;
    final DialogInterface dialog;

    OtpVerifyCallback(VerifyOtpListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void a(g<Object> task) {
        if (task.n()) {
            dialog.cancel();
            try {
                Toast.makeText(listener.fragment.u(), R.string.verified, Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
            }
            listener.fragment.progressBar.setVisibility(View.VISIBLE);
            listener.fragment.updateCustomer(listener.customer);
        } else {
            try {
                Toast.makeText(listener.fragment.u(), R.string.incorrect_otp, Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
            }
            dialog.cancel();
            listener.fragment.showOtpPrompt(listener.customer, 2);
        }
    }
}
