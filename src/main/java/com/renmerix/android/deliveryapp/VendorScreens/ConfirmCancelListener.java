/*
 * Runs the cancellation once the vendor confirms the dialog, sending the request through the
 * adapter for the row held by the originating CancelClickListener.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {

    final CancelClickListener listener;

    ConfirmCancelListener(CancelClickListener cancelClickListener) {
        listener = cancelClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        listener.adapter.cancelOrder(listener.holder);
    }
}
