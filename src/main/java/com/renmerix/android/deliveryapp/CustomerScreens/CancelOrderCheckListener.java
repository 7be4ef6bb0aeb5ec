/*
 * Handles the server's answer to the delivery lookup that requestCancelOrder sends. An empty JSON
 * array means there is nothing to cancel. Otherwise a confirmation dialog opens, and its confirm
 * button goes through CancelOrderConfirmListener to the fragment's cancelOrder. It writes straight
 * into the fragment's package-private messageText, statusText and progressBar, and a body that
 * doesn't parse is shown as a network problem.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.renmerix.android.deliveryapp.R;

import com.android.volley.Response;
import models.Customer;

import org.json.JSONArray;

class CancelOrderCheckListener implements Response.Listener<String> {
    final CustomerHomeFragment fragment;
    /**
     * Kept so CancelOrderConfirmListener can pass the same customer on to cancelOrder.
     */
    final Customer customer;

    CancelOrderCheckListener(CustomerHomeFragment fragment, Customer customer) {
        this.fragment = fragment;
        this.customer = customer;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Only the array length is used; the delivery contents aren't inspected.
            JSONArray deliveries = new JSONArray(response);
            if (deliveries.length() == 0) {
                fragment.messageText.setText(R.string.customer_no_orders);
                fragment.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
                fragment.statusText.setText(R.string.connected);
                // A failing toast is swallowed so the progress bar below still gets hidden.
                try {
                    Toast.makeText(fragment.getContext(), R.string.customer_no_orders, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
                fragment.progressBar.setVisibility(View.GONE);
            } else {
                // progressBar stays visible while the dialog is open, and cancelOrder's callbacks
                // hide it after confirmation.
                // The dialog's cancel hides it at once.
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setMessage(R.string.customer_cancel_order);
                builder.setPositiveButton(R.string.confirm, new CancelOrderConfirmListener(this));
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> fragment.progressBar.setVisibility(View.GONE));
                builder.show();
            }
        } catch (Exception e) {
            fragment.messageText.setText(R.string.check_network);
            fragment.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
            fragment.statusText.setText(R.string.not_connected);
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
