/*
 * Shows one vendor's name, contact, login id, address and pin for the delivery passed in the
 * intent under "Delivery". onCreate binds the views, then initializeViews queues a GET for that
 * vendor on the shared Volley queue. The reply goes to handleResponse or handleErrorResponse, and
 * each path fills every field and hides the progress bar. Tapping the contact row opens the dialer
 * with the shown number. Tapping the mail row opens a mail app addressed to the shown login id.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renmerix.android.deliveryapp.R;

import models.Delivery;
import models.Vendor;
import app.maps.AppRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorDetail extends AppCompatActivity {

    /**
     * Written only by the response and error handlers, so they must be bound in onCreate before
     * initializeViews queues the request.
     */
    private TextView nameView, contactView, addressView, loginIdView, pinView;
    private ProgressBar progressBar;
    private final Vendor vendor = new Vendor();
    /**
     * String forms of the fetched contact number and pin. Both are set together in handleResponse
     * once every key has parsed.
     */
    private String contact = "", pin = "";

    /**
     * Builds the lookup URL from the delivery's vendor id and queues it. The request runs
     * asynchronously, so this returns before any view changes.
     */
    private void initializeViews(Delivery delivery) {
        try {
            // For a vendor id of 7 the URL ends in vendors/readVendorById/7.
            final String restfulUrl = getString(R.string.server_url) + "vendors/readVendorById/" + delivery.getVendorId();
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, restfulUrl,
                    this::handleResponse,
                    this::handleErrorResponse);
            AppRequestQueue.get(this).add(stringRequest);
        } catch (Exception e) {
            // Reached when building or queuing the request throws, for example when a null
            // delivery makes getVendorId fail. It shows the same text as a network failure.
            nameView.setText(R.string.could_not_retrieve);
            contactView.setText(R.string.could_not_retrieve);
            loginIdView.setText(R.string.could_not_retrieve);
            addressView.setText(R.string.could_not_retrieve);
            pinView.setText(R.string.could_not_retrieve);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a JSON array of vendor records. Volley calls this on the main thread, which lets it
     * write to the views directly.
     */
    private void handleResponse(String response) {
        try {
            final JSONArray jsonArray = new JSONArray(response);

            // An empty array means the server holds no such vendor. That case is reported as not
            // available, not as a failure.
            if (jsonArray.length() == 0) {
                showNotAvailableMessage();
            } else {
                //Get the details of the vendor
                final JSONObject json_data = jsonArray.getJSONObject(0);
                // Only the first record is read. A missing key or a value of the wrong type throws
                // JSONException before any view is set, so the views show the failure text and
                // never a partial record.
                vendor.setName(json_data.getString("name"));
                vendor.setContact(json_data.getLong("contact"));
                vendor.setAddress(json_data.getString("address"));
                vendor.setLoginId(json_data.getString("loginid"));
                vendor.setVendorId(json_data.getInt("vendorid"));
                vendor.setPin(json_data.getInt("pin"));
                contact = Long.toString(vendor.getContact());
                pin = Integer.toString(vendor.getPin());

                nameView.setText(vendor.getName());
                contactView.setText(contact);
                loginIdView.setText(vendor.getLoginId());
                addressView.setText(vendor.getAddress());
                pinView.setText(pin);

                progressBar.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            nameView.setText(R.string.could_not_retrieve);
            contactView.setText(R.string.could_not_retrieve);
            loginIdView.setText(R.string.could_not_retrieve);
            addressView.setText(R.string.could_not_retrieve);
            pinView.setText(R.string.could_not_retrieve);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Covers network failures and error statuses, which leave the same failure text in all five
     * fields.
     */
    private void handleErrorResponse(VolleyError error) {
        nameView.setText(R.string.could_not_retrieve);
        contactView.setText(R.string.could_not_retrieve);
        loginIdView.setText(R.string.could_not_retrieve);
        addressView.setText(R.string.could_not_retrieve);
        pinView.setText(R.string.could_not_retrieve);
        progressBar.setVisibility(View.GONE);
    }

    private void showNotAvailableMessage() {
        nameView.setText(R.string.not_available);
        contactView.setText(R.string.not_available);
        loginIdView.setText(R.string.not_available);
        addressView.setText(R.string.not_available);
        pinView.setText(R.string.not_available);
        progressBar.setVisibility(View.GONE);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Dials whatever text the contact view shows at click time. That is the fetched number only
     * after a successful response.
     */
    private void onContactClicked(View v) {
        dial(contactView.getText().toString());
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
     * empty catch ignores the case where no app handles the intent.
     */
    private void dial(String number) {
        try {
            Intent dial_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            startActivity(dial_intent);
        } catch (Exception e) {
        }
    }

    private void onMailClicked(View v) {
        sendEmail(loginIdView.getText().toString());
    }

    /**
     * Builds a mailto URI from the login id text and views it, so a mail app opens with that
     * address. Failure to start one is ignored.
     */
    private void sendEmail(String emailAddress) {
        try {
            Intent email_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + emailAddress));
            startActivity(email_intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, and those must run before
        // initializeViews.
        setContentView(R.layout.activity_vendor_detail);

        //Get the delivery on which was clicked
        final Delivery delivery = (Delivery) getIntent().getSerializableExtra("Delivery");

        nameView = findViewById(R.id.textView3);
        contactView = findViewById(R.id.textView5);
        loginIdView = findViewById(R.id.textView6);
        addressView = findViewById(R.id.textView7);
        pinView = findViewById(R.id.textView4);
        progressBar = findViewById(R.id.progressBar21);

        final TextView textView = findViewById(R.id.textView54);
        textView.setText(R.string.title_vendor_details);

        final RelativeLayout backButtonLayout = findViewById(R.id.backButtonLayout);
        final RelativeLayout refreshButtonLayout = findViewById(R.id.refreshButtonLayout);

        backButtonLayout.setOnClickListener(this::onBackClicked);

        refreshButtonLayout.setVisibility(View.GONE);

        initializeViews(delivery);

        LinearLayout contactLayout = findViewById(R.id.contactLayout);
        LinearLayout mailLayout = findViewById(R.id.mailLayout);

        contactLayout.setOnClickListener(this::onContactClicked);

        mailLayout.setOnClickListener(this::onMailClicked);
    }
}
