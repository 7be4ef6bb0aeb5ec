/*
 * First password-recovery screen. The user picks the customer or vendor tab, types an identifier
 * and taps Next, which sends a GET lookup to the matching server path. If a record comes back, a
 * random five-digit code is generated and POSTed to the mail endpoint with the record's loginid as
 * address. On success the second screen opens carrying loginid, contact, the user kind and the
 * Otp. userType, set by the tab handlers, picks both the lookup path and the kind label. All
 * requests go through the app's shared Volley queue.
 */
package com.renmerix.android.deliveryapp.CommonScreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Customer;
import models.Otp;
import models.Vendor;
import app.maps.AppRequestQueue;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

//the first Forgot Password activity. Determines if an account exists and if it does, sends the OTP to the registered email of the user
public class ForgotPassword1 extends AppCompatActivity {

    private ProgressBar progressBar;
    private Button nextButton, customerButton, vendorButton;

    /**
     * 0 selects the customer lookup and 1 the vendor lookup; it starts at 0, so customers are
     * looked up until the vendor tab is tapped.
     */
    private int userType = 0;
    /**
     * Shared by both lookups and set to 1 by the first failure of either one, never back to 0, so
     * the activity retries automatically only once in its lifetime.
     */
    private int retryCount = 0;
    private final Customer userLoginHolder = new Customer(); private final Vendor emailHolder = new Vendor();

    /**
     * Filled from the lookup response and read later by sendOtp's POST parameters and the
     * next-screen extras, so they must be set before sendOtp runs.
     */
    private String contactNumber, loginId;

    /**
     * Looks up a customer by the typed value, appended as the last path segment. The response must
     * parse as a JSON array; an empty array means no such account.
     */
    private void fetchCustomer(final String phoneNumber) {

        String url = getString(R.string.server_url) + "customers/readCustomer/" + phoneNumber;

        Response.Listener<String> listener = response -> {

            try {
                JSONArray customerDetails = new JSONArray(response);
                if (customerDetails.length() != 0) {

                    JSONObject myJson = customerDetails.getJSONObject(0);
                    progressBar.setVisibility(View.GONE);
                    // Concatenating with an empty string turns the JSON values into strings, ready
                    // for the intent extras and the POST form.
                    contactNumber = ""+myJson.getLong("contact");
                    loginId = ""+myJson.getString("loginid");
                    Otp otp = new Otp();
                    // nextInt(90000) yields 0 to 89999 and adding 10000 shifts that to 10000 to
                    // 99999, so the code always has five digits; e.g. a draw of 0 gives "10000".
                    otp.setEmailOtp(""+((new SecureRandom().nextInt(90000))+10000));
                    // sendOtp reads loginId for the address, which is why loginId is assigned just
                    // above.
                    sendOtp(otp);

                } else {
                    progressBar.setVisibility(View.GONE);
                    try {Toast.makeText(ForgotPassword1.this, R.string.user_not_found, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                }

            } catch (Exception e) {

                try {Toast.makeText(ForgotPassword1.this, R.string.check_network, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                if (retryCount==0) {
                    // retryCount is set before re-issuing, so a second failure takes the else
                    // branch and the recursion stops after one level.
                    retryCount=1;
                    try {Toast.makeText(ForgotPassword1.this, R.string.trying_again, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                    fetchCustomer(phoneNumber);
                } else {
                    try {Toast.makeText(ForgotPassword1.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                }
                progressBar.setVisibility(View.GONE);
            }

        };
        // HTTP and connection errors follow the same one-retry rule as unreadable responses.
        Response.ErrorListener errorListener = error -> {

            try {Toast.makeText(ForgotPassword1.this, R.string.check_network, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
            if (retryCount==0) {
                retryCount=1;
                try {Toast.makeText(ForgotPassword1.this, R.string.trying_again, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                fetchCustomer(phoneNumber);
            } else {
                try {Toast.makeText(ForgotPassword1.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
            }
            progressBar.setVisibility(View.GONE);
        };

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, listener, errorListener);

        // Volley runs the request off the main thread and delivers the listeners back on it, so
        // they may touch views directly.
        AppRequestQueue.get(this).add(stringRequest);

    }
    /**
     * Same flow as fetchCustomer against the vendor path. It reads the same loginid and contact
     * keys and shares the same retryCount.
     */
    private void fetchVendor(final String email) {

        String url = getString(R.string.server_url) + "vendors/readVendor/" + email;

        Response.Listener<String> listener = response -> {

            try {
                JSONArray vendorDetails = new JSONArray(response);
                if (vendorDetails.length() != 0) {

                    JSONObject myJson = vendorDetails.getJSONObject(0);
                    progressBar.setVisibility(View.GONE);
                    contactNumber = ""+myJson.getLong("contact");
                    loginId = ""+myJson.getString("loginid");
                    Otp otp = new Otp();
                    otp.setEmailOtp(""+((new SecureRandom().nextInt(90000))+10000));
                    sendOtp(otp);

                } else {
                    progressBar.setVisibility(View.GONE);
                    try {Toast.makeText(ForgotPassword1.this, R.string.user_not_found, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                }

            } catch (Exception e) {

                try {Toast.makeText(ForgotPassword1.this, R.string.check_network, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                if (retryCount==0) {
                    retryCount=1;
                    try {Toast.makeText(ForgotPassword1.this, R.string.trying_again, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                    fetchVendor(email);
                } else {
                    try {Toast.makeText(ForgotPassword1.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                }
                progressBar.setVisibility(View.GONE);
            }

        };
        Response.ErrorListener errorListener = error -> {

            try {Toast.makeText(ForgotPassword1.this, R.string.check_network, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
            if (retryCount==0) {
                retryCount=1;
                try {Toast.makeText(ForgotPassword1.this, R.string.trying_again, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                fetchVendor(email);
            } else {
                try {Toast.makeText(ForgotPassword1.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
            }
            progressBar.setVisibility(View.GONE);
        };

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, listener, errorListener);

        AppRequestQueue.get(this).add(stringRequest);

    }

    /**
     * Locks Next for about a minute after a code is sent. A background thread ticks once per
     * second from 59 down to 0, which is 60 ticks and ends near 60 s. The Timer then restores the
     * label and enables the button at 62 s, after the last tick has been posted.
     */
    private void startTimerAgain() {
        nextButton.setEnabled(false);
        // A one-element array lets the lambda change the count, since a captured local must be
        // effectively final.
        final int[] time = {59};
        nextButton.setText(time[0] + ":00");

        new Thread(() -> {
            while (time[0] >= 0){
                try {
                    Thread.sleep(1000);
                    // The value is copied into a final local before posting, so the label shows
                    // this tick's number and not one already decremented by the time the UI thread
                    // runs it.
                    final int remaining = time[0]; runOnUiThread(() -> nextButton.setText(remaining + ":00"));
                    time[0]--;
                } catch (Exception e) {
                }
            }
        }).start();

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Views may only be changed on the main thread, and the Timer fires on its own
                // thread, so the restore is posted back.
                runOnUiThread(() -> {
                    nextButton.setText(R.string.next);
                    nextButton.setEnabled(true);
                });
            }
        }, 62000);
    }

    private void onBackClicked(View v) {
        finish();
    }
    /**
     * Switches the lookup to customers and swaps text colours and backgrounds, so the chosen tab
     * looks selected and the other does not.
     */
    private void onCustomerTabClicked(View v) {
        userType =0;
        customerButton.setTextColor(getResources().getColor(R.color.colorLight));
        customerButton.setBackgroundResource(R.drawable.ic_switch_selected);
        vendorButton.setTextColor(getResources().getColor(R.color.colorDark));
        vendorButton.setBackgroundResource(R.drawable.ic_switch_not_selected);
    }
    /**
     * Mirror of the customer tab: switches to the vendor lookup and highlights the vendor tab.
     */
    private void onVendorTabClicked(View v) {
        userType =1;
        vendorButton.setTextColor(getResources().getColor(R.color.colorLight));
        vendorButton.setBackgroundResource(R.drawable.ic_switch_selected);
        customerButton.setTextColor(getResources().getColor(R.color.colorDark));
        customerButton.setBackgroundResource(R.drawable.ic_switch_not_selected);
    }
    private void onNextClicked(View v) {
        progressBar.setVisibility(View.VISIBLE);
        submitLookup();
    }

    /**
     * Reads the single input field and sends it to the lookup chosen by userType. An empty field
     * is rejected with a message that depends on the user kind, and the progress bar is hidden
     * again.
     */
    private void submitLookup() {
        progressBar.setVisibility(View.VISIBLE);
        EditText loginIdInput = findViewById(R.id.editText5);

        if (userType == 0) {
            if (!loginIdInput.getText().toString().equals("")) {
                userLoginHolder.setLoginId(loginIdInput.getText().toString());
                // This catch only covers building and queuing the request; failures of the request
                // itself arrive later through the listeners.
                try {
                    fetchCustomer(userLoginHolder.getLoginId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Toast.makeText(this, R.string.invalid_credentials, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
                progressBar.setVisibility(View.GONE);
            }
        } else if (userType == 1) {
            if (!loginIdInput.getText().toString().equals("")) {
                emailHolder.setLoginId(loginIdInput.getText().toString());
                try {
                    fetchVendor(emailHolder.getLoginId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Toast.makeText(this, R.string.enter_email_id, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    //send the OTP to the email of the user.
    private void sendOtp(final Otp otp) {
        // POSTs the code and loginId as form fields to the mail endpoint. The code is also
        // forwarded inside the Otp extra, and the next screen compares typed input against that
        // copy.
        try {Toast.makeText(this, R.string.sending_otp_to_mail, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}

        String url=getString(R.string.server_url) + "mails/generateOTP";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {Toast.makeText(ForgotPassword1.this, R.string.otp_sent_to_mail, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                        // The lock starts before the next screen opens, so Next is still disabled
                        // if the user comes back here within about a minute.
                        startTimerAgain();
                            // The kind label is chosen from userType as it stands when the
                            // response arrives: "Customer" for 0 and "Vendor" for 1.
                            if (userType == 0) {
                                // The next screen reads these four keys back with
                                // getSerializableExtra, so the key names must match there.
                                startActivity(new Intent(getApplicationContext(), ForgotPassword2.class).putExtra("LoginID", loginId).putExtra("contact", contactNumber).putExtra("User", "Customer").putExtra("otp",otp));
                            } else if (userType == 1) {
                                startActivity(new Intent(getApplicationContext(), ForgotPassword2.class).putExtra("LoginID", loginId).putExtra("contact", contactNumber).putExtra("User", "Vendor").putExtra("otp",otp));
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the user stays on this screen with Next still enabled and can
                        // try again.
                        try {Toast.makeText(ForgotPassword1.this, R.string.could_not_send_otp_to_mail, Toast.LENGTH_SHORT).show();} catch (Exception ignored) {}
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            // Volley calls this when it builds the POST body, so loginId is read at send time and
            // sent form-encoded.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("otp", otp.getEmailOtp());
                params.put("address", loginId);

                return params;
            }
        };

        AppRequestQueue.get(this).add(stringRequest);
    }

    /**
     * Only wires views and click handlers; nothing is fetched until Next is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_forgot_password_1);


        progressBar = findViewById(R.id.progressBar); progressBar.setVisibility(View.GONE);
        nextButton = findViewById(R.id.button5);

        TextView title = findViewById(R.id.textView54); title.setText(R.string.forgot_password_app_bar);
        RelativeLayout backButton= findViewById(R.id.backButtonLayout);
        RelativeLayout refreshButton= findViewById(R.id.refreshButtonLayout);
        backButton.setOnClickListener(this::onBackClicked);
        // This shared app bar has a refresh control, which this screen hides.
        refreshButton.setVisibility(View.GONE);

        customerButton = findViewById(R.id.button10); vendorButton = findViewById(R.id.button16);
        customerButton.setOnClickListener(this::onCustomerTabClicked);
        vendorButton.setOnClickListener(this::onVendorTabClicked);

        nextButton.setOnClickListener(this::onNextClicked);

    }
}
