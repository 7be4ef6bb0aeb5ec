/*
 * Confirm button of the place-order dialog: sends the order through the fragment's placeOrder
 * using the customer and count text stored in the VendorAvailabilityListener.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.DialogInterface;

class PlaceOrderConfirmListener implements DialogInterface.OnClickListener {
    final VendorAvailabilityListener listener;
    PlaceOrderConfirmListener(VendorAvailabilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.fragment.placeOrder(listener.customer, listener.sequence);
    }
}
