/*
 * Shows one customer's record for a delivery passed in through the "Delivery" intent extra,
 * fetched from the server by the delivery's customer id. onCreate binds the views and queues a
 * Volley GET. onCustomerResponse then fills the shared customer object and the text views, or one
 * of two fallback states fills every field with a placeholder string. The address row stays
 * unclickable until a record has been shown, and the phone and mail rows hand the on-screen texts
 * to the dialer or a mail app.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import models.Customer;
import models.Delivery;
import app.maps.AppRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDetail extends AppCompatActivity {

    private RelativeLayout addressLayout;
    private ProgressBar progressBar;
    private TextView nameText, contactText, emailText, addressText, customerIdText, floorText;
    /**
     * Filled in place by onCustomerResponse and read later by onPhoneClicked, so it holds server
     * data only after a successful response.
     */
    private final Customer customer = new Customer();
    /**
     * String forms of the numeric fields, so the same text goes to the views; for example, contact
     * 9876543210 becomes "9876543210".
     */
    private String contactString = "", customerIdString = "", floorString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);

        // The key is "Delivery" with a capital D, and callers must use that exact spelling.
        Delivery delivery = (Delivery)getIntent().getSerializableExtra("Delivery");

        nameText = findViewById(R.id.textView3);
        contactText = findViewById(R.id.textView5);
        emailText = findViewById(R.id.textView6);
        addressText = findViewById(R.id.textView7);
        customerIdText = findViewById(R.id.textView2);

        progressBar = findViewById(R.id.progressBar21);

        floorText = findViewById(R.id.textView4);

        ((TextView)findViewById(R.id.textView54)).setText(R.string.title_customer_detail);
        RelativeLayout backButtonLayout = findViewById(R.id.backButtonLayout);
        RelativeLayout refreshButtonLayout = findViewById(R.id.refreshButtonLayout);
        backButtonLayout.setOnClickListener(this::onBackClicked);
        refreshButtonLayout.setVisibility(View.GONE);

        addressLayout = findViewById(R.id.showCustomerAddressLayout);
        addressLayout.setOnClickListener((view) -> onAddressClicked(delivery, view));
        // setOnClickListener marks a view clickable, so this call has to come after it to keep the
        // address row inert until the record arrives.
        addressLayout.setClickable(false);

        // The request is only queued here, so the views keep their layout text and the progress
        // bar keeps spinning until a callback runs.
        loadCustomerDetails(delivery);

        LinearLayout contactLayout = findViewById(R.id.contactLayout);
        LinearLayout mailLayout = findViewById(R.id.mailLayout);
        contactLayout.setOnClickListener(this::onPhoneClicked);
        mailLayout.setOnClickListener(this::onEmailClicked);

    }

    /**
     * Appends the customer id to the server_url resource, so id 12 ends the URL with
     * "customers/readCustomerById/12". Any exception while building or queuing the request, such
     * as from a null delivery, shows the error state instead of leaving the spinner running.
     */
    private void loadCustomerDetails(Delivery delivery) {
        try {
            String url = getString(R.string.server_url) + "customers/readCustomerById/" + delivery.getCustomerId();
            // 0 is a GET request
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, this::onCustomerResponse, this::onCustomerError);
            AppRequestQueue.get(this).add(stringRequest);
        } catch (Exception e) {
            showErrorState();
        }
    }

    /**
     * Expects a JSON array and reads only its first element. Every listed key must be present with
     * a usable type, because the JSON getters throw on a missing key and the whole response then
     * falls to the error state.
     */
    private void onCustomerResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // An empty array shows the not-available text, which keeps "no such customer" apart
            // from the could-not-retrieve text used for failures.
            if (jsonArray.length() == 0) {
                showNotAvailableState();
            } else {
                JSONObject customerObject = jsonArray.getJSONObject(0);
                customer.setName(customerObject.getString("name"));
                customer.setContact(customerObject.getLong("contact"));
                customer.setAddress(customerObject.getString("address"));
                customer.setLoginId(customerObject.getString("loginid"));
                customer.setCustomerId(customerObject.getInt("customerid"));
                customer.setVendorId(customerObject.getInt("vendorid"));
                customer.setLatitude(customerObject.getDouble("latitude"));
                customer.setLongitude(customerObject.getDouble("longitude"));
                customer.setCompleteAddress(customerObject.getString("completeAddress"));
                customer.setFloor(customerObject.getInt("floor"));
                customer.setLandmark(customerObject.getString("landmark"));
                customer.setUserActive(customerObject.getBoolean("userActive"));
                contactString = Long.toString(customer.getContact());
                customerIdString = Integer.toString(customer.getCustomerId());
                floorString = Integer.toString(customer.getFloor());
                nameText.setText(customer.getName());
                contactText.setText(contactString);
                emailText.setText(customer.getLoginId());
                addressText.setText(customer.getAddress());
                customerIdText.setText(customerIdString);
                floorText.setText(floorString);
                // This is the only place the row is enabled, so the address screen opens only
                // after a record has loaded.
                addressLayout.setClickable(true);
            }
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            showErrorState();
        }
    }

    private void onCustomerError(VolleyError e) {
        showErrorState();
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Passes the delivery under the lowercase key "delivery", the same key CustomerOrderDetail
     * uses when it opens CustomerAddress.
     */
    private void onAddressClicked(Delivery delivery, View view) {
        Intent intent = new Intent(getApplicationContext(), CustomerAddress.class)
                .putExtra("delivery", delivery);
        startActivity(intent);
    }

    private void onPhoneClicked(View view) {
        // A customer without a number, or no record from the lookup, leaves nothing to dial.
        if (customer.getContact() == 0)
            return;
        dialNumber(contactText.getText().toString());
    }

    private void onEmailClicked(View view) {
        sendEmail(emailText.getText().toString());
    }

    private void showNotAvailableState() {
        nameText.setText(R.string.not_available);
        contactText.setText(R.string.not_available);
        emailText.setText(R.string.not_available);
        addressText.setText(R.string.not_available);
        customerIdText.setText(R.string.not_available);
        floorText.setText(R.string.not_available);
        progressBar.setVisibility(View.GONE);
    }

    private void showErrorState() {
        nameText.setText(R.string.could_not_retrieve);
        contactText.setText(R.string.could_not_retrieve);
        emailText.setText(R.string.could_not_retrieve);
        addressText.setText(R.string.could_not_retrieve);
        customerIdText.setText(R.string.could_not_retrieve);
        floorText.setText(R.string.could_not_retrieve);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call. If starting
     * it fails, for example because no app handles tel: links, the exception is dropped and the
     * tap does nothing.
     */
    private void dialNumber(String contactNumber) {
        try {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactNumber)));
        } catch (Exception ignored) {
        }

    }

    /**
     * Opens a mailto: link with ACTION_VIEW; if no app takes it, the exception is dropped and
     * nothing changes on screen.
     */
    private void sendEmail(String email) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email)));
        } catch (Exception ignored) {
        }
    }
}
