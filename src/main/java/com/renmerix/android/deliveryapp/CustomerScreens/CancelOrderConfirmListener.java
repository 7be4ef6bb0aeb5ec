/*
 * Confirm button of the cancel dialog: calls cancelOrder on the fragment held by the
 * CancelOrderCheckListener, with that listener's customer.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.DialogInterface;

class CancelOrderConfirmListener implements DialogInterface.OnClickListener {
    final CancelOrderCheckListener listener;

    CancelOrderConfirmListener(CancelOrderCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.fragment.cancelOrder(listener.customer);
    }
}
