/*
 * Handles the vendor record fetched by checkVendorAvailability during order placement. The first
 * array element's available flag decides between a confirmation dialog and a not-accepting-orders
 * message. progressBar is hidden on every path before any dialog appears, and the confirm button
 * reaches the fragment's placeOrder through PlaceOrderConfirmListener.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renmerix.android.deliveryapp.R;

import com.android.volley.Response;
import models.Customer;

import org.json.JSONArray;
import org.json.JSONObject;

class VendorAvailabilityListener implements Response.Listener<String> {
    final CustomerHomeFragment fragment;
    final Customer customer;
    /**
     * Counter text read when the customer's delivery lookup came back empty; placeOrder sends it
     * as the count.
     */
    final CharSequence sequence;

    VendorAvailabilityListener(CustomerHomeFragment fragment, Customer customer, CharSequence sequence) {
        this.fragment = fragment;
        this.customer = customer;
        this.sequence = sequence;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONArray vendorDetails = new JSONArray(response);
            // An empty array or a missing available field throws here and is shown as a network
            // problem.
            JSONObject json = vendorDetails.getJSONObject(0);

            if (json.getBoolean("available")) {
                fragment.messageText.setText(R.string.customer_vendor_accepting_order);
                fragment.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
                fragment.statusText.setText(R.string.connected);
                fragment.progressBar.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setMessage(R.string.customer_place_order);
                builder.setPositiveButton(R.string.confirm, new PlaceOrderConfirmListener(this));
                // A null listener only dismisses the dialog; no request is sent.
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            } else {
                fragment.messageText.setText(R.string.customer_vendor_not_accepting_order);
                fragment.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
                fragment.statusText.setText(R.string.connected);
                fragment.progressBar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            fragment.messageText.setText(R.string.check_network);
            fragment.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
            fragment.statusText.setText(R.string.not_connected);

            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
