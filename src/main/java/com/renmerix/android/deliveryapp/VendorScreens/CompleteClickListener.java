/*
 * Asks for confirmation before a delivery row is marked complete. The positive button passes this
 * listener to ConfirmCompleteListener, which calls the adapter's completeOrder for the stored
 * holder, and the negative button just closes the dialog.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renmerix.android.deliveryapp.R;

class CompleteClickListener implements View.OnClickListener {

    /**
     * Package-visible so that ConfirmCompleteListener can reach the adapter and the row.
     */
    final DeliveryOrdersAdapter adapter;
    final DeliveryOrdersAdapter.DeliveryViewHolder holder;

    CompleteClickListener(DeliveryOrdersAdapter deliveryOrdersAdapter, DeliveryOrdersAdapter.DeliveryViewHolder deliveryViewHolder) {
        adapter = deliveryOrdersAdapter;
        holder = deliveryViewHolder;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage(R.string.vendor_confirm_to_complete);
        builder.setPositiveButton(R.string.confirm, new ConfirmCompleteListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
