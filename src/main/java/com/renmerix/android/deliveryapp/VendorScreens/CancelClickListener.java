/*
 * Shows a confirmation dialog when a delivery row's cancel button is tapped. Confirming hands this
 * listener to ConfirmCancelListener, which calls the adapter's cancelOrder with the stored holder,
 * while the negative button only dismisses the dialog.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renmerix.android.deliveryapp.R;

class CancelClickListener implements View.OnClickListener {

    /**
     * Both fields are read by ConfirmCancelListener, so they stay package-visible.
     */
    final DeliveryOrdersAdapter adapter;
    final DeliveryOrdersAdapter.DeliveryViewHolder holder;

    CancelClickListener(DeliveryOrdersAdapter deliveryOrdersAdapter, DeliveryOrdersAdapter.DeliveryViewHolder deliveryViewHolder) {
        adapter = deliveryOrdersAdapter;
        holder = deliveryViewHolder;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage(R.string.are_you_sure_you_want_to_cancel_this_order);
        builder.setPositiveButton(R.string.confirm, new ConfirmCancelListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
