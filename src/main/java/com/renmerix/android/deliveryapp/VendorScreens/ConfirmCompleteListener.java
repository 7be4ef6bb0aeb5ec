/*
 * Runs once the vendor confirms completion, calling the adapter's completeOrder with the row
 * recorded by the CompleteClickListener that opened the dialog.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.DialogInterface;

class ConfirmCompleteListener implements DialogInterface.OnClickListener {

    final CompleteClickListener listener;

    ConfirmCompleteListener(CompleteClickListener completeClickListener) {
        listener = completeClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        listener.adapter.completeOrder(listener.holder);
    }
}
