/*
 * First customer sign-up step: it takes an email address, checks its format locally, then asks the
 * server whether a customer with that login already exists. Only an empty JSON array from the
 * server moves on to CustomerSignUp2, carrying a new Customer whose login id is the email. A parse
 * failure or network error triggers one automatic retry, tracked by retryCount, before the user is
 * told to try again later. Two links lead to vendor sign-up and the privacy policy.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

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

import com.renmerix.android.deliveryapp.CommonScreens.PrivacyPolicy;
import com.renmerix.android.deliveryapp.R;
import com.renmerix.android.deliveryapp.VendorScreens.VendorSignUp1;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;

import app.maps.EmailValidator;

import models.Customer;

public class CustomerSignUp1 extends AppCompatActivity {

    private EditText emailInput;
    private Button nextButton;
    private ProgressBar progressBar;
    private TextView vendorSignUpLink;
    /**
     * Set to 1 on the first failure and never reset in this class, so at most one automatic retry
     * happens for the whole life of this screen, across every tap of Next.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_sign_up_1);
        vendorSignUpLink = findViewById(R.id.textView27);
        vendorSignUpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerSignUp1.this, VendorSignUp1.class);
                startActivity(intent);
            }
        });
        emailInput = findViewById(R.id.editText3);
        nextButton = findViewById(R.id.button);
        progressBar = findViewById(R.id.progressBar5);
        progressBar.setVisibility(View.GONE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is reported before validation; the spinner is shown only for
                // input that reaches the validator.
                if(emailInput.getText().toString().equals("")) {
                    // Each Toast sits in its own try, so any exception while showing a message is
                    // dropped and does not stop the code that follows.
                    try {
                        Toast.makeText(CustomerSignUp1.this, R.string.please_enter_your_email_id, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {}
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    EmailValidator emailValidator = new EmailValidator();
                    // EmailValidator decides the format; only an address it accepts is sent to the
                    // server, and a rejected one hides the spinner again at once.
                    if(emailValidator.validate(emailInput.getText().toString())) {
                        checkCustomerExists(emailInput.getText().toString());
                    } else {
                        try {
                            Toast.makeText(CustomerSignUp1.this, R.string.enter_a_valid_email_id, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {}
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        TextView st = findViewById(R.id.privacyPolicy);
        st.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
            }
        });

        TextView title = findViewById(R.id.textView54);
        title.setText(R.string.title_customer_sign_up);
        RelativeLayout backButtonLayout = findViewById(R.id.backButtonLayout);
        RelativeLayout refreshButtonLayout = findViewById(R.id.refreshButtonLayout);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshButtonLayout.setVisibility(View.GONE);
    }

    /**
     * The email is appended to the path as typed, so the URL is server_url +
     * "customers/readCustomer/" + the address.
     */
    private void checkCustomerExists(final String email) {
        // 0 is a GET request
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getString(R.string.server_url) + "customers/readCustomer/" + email,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String responseString = response;
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(responseString);
                            // An empty array means no customer uses this email, and it is the only
                            // case that continues sign-up.
                            if(jsonArray.length() == 0) {
                                progressBar.setVisibility(View.GONE);
                                // The new Customer carries just the login id, and the next screen
                                // receives it under "SignUpCustomer".
                                Customer customer = new Customer();
                                customer.setLoginId(email);
                                Intent intent = new Intent(getApplicationContext(), CustomerSignUp2.class)
                                        .putExtra("SignUpCustomer", customer);
                                startActivity(intent);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    Toast.makeText(CustomerSignUp1.this, R.string.user_already_exist, Toast.LENGTH_SHORT).show();
                                } catch (Exception ignore) {}
                            }
                        } catch (Exception e) {
                            // A body that is not a JSON array is handled like a network failure,
                            // with the same single retry as the error listener below.
                            try {
                                Toast.makeText(CustomerSignUp1.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {}
                            if(retryCount == 0) {
                                retryCount = 1;
                                try {
                                    Toast.makeText(CustomerSignUp1.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                                } catch (Exception ignored) {}
                                // The retry calls this method again with the same email, which
                                // builds and queues a fresh request.
                                checkCustomerExists(email);
                            } else {
                                try {
                                    Toast.makeText(CustomerSignUp1.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                                } catch (Exception ignored) {}
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Covers Volley failures such as timeouts or error status codes, using the
                    // same retry steps and the same retryCount as the parse-failure path above.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Toast.makeText(CustomerSignUp1.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {}
                        if(retryCount == 0) {
                            retryCount = 1;
                            try {
                                Toast.makeText(CustomerSignUp1.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {}
                            checkCustomerExists(email);
                        } else {
                            try {
                                Toast.makeText(CustomerSignUp1.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {}
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // The request goes to the queue returned by AppRequestQueue.get(this) and is sent only
        // once it has been added.
        app.maps.AppRequestQueue.get(this).add(stringRequest);
    }

    private void openPrivacyPolicy() {
        startActivity(new Intent(this, PrivacyPolicy.class));
    }
}
