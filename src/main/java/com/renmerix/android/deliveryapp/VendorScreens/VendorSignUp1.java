/*
 * First step of vendor sign-up: it takes an email address and lets the vendor continue only if no
 * vendor with that login id exists. Submit rejects a blank or invalid address, then
 * checkVendorExists issues a GET and reads the JSON array it returns. An empty array opens
 * VendorSignUp2 with a new Vendor that carries only the login id. A non-empty array reports that
 * the user already exists. A network error or an unparseable reply triggers one automatic retry,
 * tracked by retryCount.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renmerix.android.deliveryapp.CommonScreens.PrivacyPolicy;
import com.renmerix.android.deliveryapp.R;

import models.Vendor;
import app.maps.EmailValidator;
import app.maps.AppRequestQueue;

import org.json.JSONArray;

public class VendorSignUp1 extends AppCompatActivity {

    private EditText emailField;
    private TextView backLink;
    private Button submitButton;
    private ProgressBar progressBar;

    /**
     * Goes from 0 to 1 on the first failed check and is never reset in this class. The activity
     * therefore makes at most one automatic retry in its lifetime, however many times Submit is
     * pressed.
     */
    private int retryCount = 0;

    /**
     * The login id is appended to the URL path as typed, for example vendors/readVendor/ followed
     * by the address.
     */
    private void checkVendorExists(String loginid) {
        final String restfulUrl = getString(R.string.server_url) + "vendors/readVendor/" + loginid;
        final StringRequest request = new StringRequest(Request.Method.GET, restfulUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONArray jsonArray = new JSONArray(response);

                            // An empty array means no vendor uses this login id, so sign-up can
                            // continue.
                            if (jsonArray.length() == 0) {
                                progressBar.setVisibility(View.GONE);
                                //Take the user to the vendor profile
                                final Vendor vendor = new Vendor();
                                // Only the login id is set here. VendorSignUp2 reads this object
                                // from the "SignUpVendor" extra and fills in the rest.
                                vendor.setLoginId(loginid);
                                final Intent intent = new Intent(getApplicationContext(), VendorSignUp2.class)
                                        .putExtra("SignUpVendor", vendor);
                                startActivity(intent);
                            }
                            else {
                                try {
                                    Toast.makeText(VendorSignUp1.this, R.string.user_already_exist, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Reached when the body is not a JSON array. It is treated like a
                            // network error and retried once.
                            try {
                                Toast.makeText(VendorSignUp1.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                            } catch (Exception ef) {
                            }
                            //Try again for the first time
                            if (retryCount == 0) {
                                retryCount = 1;
                                try {
                                    Toast.makeText(VendorSignUp1.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                                } catch (Exception ef) {
                                }
                                // The retry calls this method again with the same login id and
                                // queues a fresh request.
                                checkVendorExists(loginid);
                            }
                            else {
                                try {
                                    Toast.makeText(VendorSignUp1.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                                } catch (Exception ef) {
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Toast.makeText(VendorSignUp1.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                //Try again for the first time
                if (retryCount == 0) {
                    retryCount = 1;
                    try {
                        Toast.makeText(VendorSignUp1.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    checkVendorExists(loginid);
                }
                else {
                    try {
                        Toast.makeText(VendorSignUp1.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        });
        AppRequestQueue.get(this).add(request);
    }

    private void openPrivacyPolicy() {
        startActivity(new Intent(VendorSignUp1.this, PrivacyPolicy.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_sign_up_1);

        //Get the reference of the back link text view
        backLink = findViewById(R.id.textView27);
        backLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Initialize all the views
        emailField = findViewById(R.id.editText3);
        submitButton = findViewById(R.id.button);
        progressBar = findViewById(R.id.progressBar5);
        progressBar.setVisibility(View.GONE);

        //Set the onClickListener for submitButton
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected here. Text made of spaces passes on to the
                // EmailValidator check.
                if (emailField.getText().toString().equals("")) {
                    try {
                        Toast.makeText(VendorSignUp1.this, R.string.please_enter_your_email_id, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                else {
                    // Shown before validation. The invalid-address branch hides it again, and the
                    // network callbacks hide it when a check finishes.
                    progressBar.setVisibility(View.VISIBLE);
                    final EmailValidator emailValidator = new EmailValidator();
                    final boolean emailStatus = emailValidator.validate(emailField.getText().toString());

                    if (emailStatus) {
                        //Check if the vendor has signedup previously
                        checkVendorExists(emailField.getText().toString());
                    }
                    else {
                        try {
                            Toast.makeText(VendorSignUp1.this, R.string.enter_a_valid_email_id, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        final TextView privacyPolicy = findViewById(R.id.privacyPolicy);

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });

        final TextView textView = findViewById(R.id.textView54);
        textView.setText(R.string.title_vendor_sign_up);

        final RelativeLayout backButtonLayout = findViewById(R.id.backButtonLayout);
        final RelativeLayout refreshButtonLayout = findViewById(R.id.refreshButtonLayout);

        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Nothing here reloads, so the shared header's refresh button is hidden.
        refreshButtonLayout.setVisibility(View.GONE);
    }
}
