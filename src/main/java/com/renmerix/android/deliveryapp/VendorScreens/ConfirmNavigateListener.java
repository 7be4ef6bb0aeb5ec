/*
 * Runs when the navigate dialog is confirmed and calls the adapter's openVendorHome for the row
 * stored in the NavigateClickListener that built the dialog.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.DialogInterface;

class ConfirmNavigateListener implements DialogInterface.OnClickListener {

    final NavigateClickListener listener;

    ConfirmNavigateListener(NavigateClickListener navigateClickListener) {
        listener = navigateClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        listener.adapter.openVendorHome(listener.holder);
    }
}
