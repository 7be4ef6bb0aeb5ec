/*
 * Handles a tap on a vendor row's action button. A customer whose contact number is 0 is told to
 * update their profile first. Choosing the vendor the customer already has only shows a notice.
 * Any other vendor opens a confirmation dialog, and its confirm button hands off to
 * ConfirmVendorListener, which starts the PIN-checked switch in VendorCustomerAdapter.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.renmerix.android.deliveryapp.R;

import models.Vendor;

class VendorClickListener implements View.OnClickListener {
    /**
     * These fields are package-visible so ConfirmVendorListener can reach the adapter, row and
     * vendor.
     */
    final VendorCustomerAdapter adapter;
    final Vendor vendor;
    final VendorCustomerAdapter.VendorViewHolder holder;

    VendorClickListener(VendorCustomerAdapter adapter, Vendor vendor, VendorCustomerAdapter.VendorViewHolder holder) {
        this.adapter = adapter;
        this.vendor = vendor;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Converts the long to text and compares it with "0", which is the same test as a contact
        // of 0.
        if (Long.toString(adapter.loggedCustomer.getContact()).equals("0")) {
            try {
                // Any exception from showing the Toast is swallowed, so a failed notice never
                // stops the tap handling.
                Toast.makeText(adapter.context, R.string.update_profile_and_try_again, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        } else {
            // Vendor ids are compared by value. A match means the customer already has this
            // vendor, so no switch is offered.
            if (vendor.getVendorId() != adapter.loggedCustomer.getVendorId()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                builder.setMessage(R.string.confirm_this_vendor);
                builder.setPositiveButton(R.string.confirm, new ConfirmVendorListener(this));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            } else {
                try {
                    Toast.makeText(adapter.context, R.string.this_is_your_existing_vendor, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
