/*
 * Opens a confirmation dialog for a row's navigate button. Only the positive button acts, through
 * ConfirmNavigateListener, which calls openVendorHome on the adapter for the captured holder.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renmerix.android.deliveryapp.R;

class NavigateClickListener implements View.OnClickListener {

    /**
     * Kept package-visible for ConfirmNavigateListener; openVendorHome reads this holder's current
     * adapter position.
     */
    final DeliveryOrdersAdapter adapter;
    final DeliveryOrdersAdapter.DeliveryViewHolder holder;

    NavigateClickListener(DeliveryOrdersAdapter deliveryOrdersAdapter, DeliveryOrdersAdapter.DeliveryViewHolder deliveryViewHolder) {
        adapter = deliveryOrdersAdapter;
        holder = deliveryViewHolder;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage(R.string.confirm_navigate);
        builder.setPositiveButton(R.string.confirm, new ConfirmNavigateListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
