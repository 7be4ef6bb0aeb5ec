/*
 * Runs when the confirm button of the vendor-change dialog is pressed and opens the PIN step. It
 * reuses the adapter, row holder and vendor held by the VendorClickListener that built it.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.DialogInterface;

class ConfirmVendorListener implements DialogInterface.OnClickListener {
    final VendorClickListener clickListener;

    ConfirmVendorListener(VendorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.adapter.showVendorPinDialog(clickListener.holder, clickListener.adapter.loggedCustomer, clickListener.vendor);
    }
}
