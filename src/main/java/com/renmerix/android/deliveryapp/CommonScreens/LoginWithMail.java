/*
 * Runs the email login screen, where a customer or a vendor signs in with a login id and password
 * and is then sent to their own navigation screen. A button tap runs attemptLogin, which reads
 * both fields and hands them to loginCustomer or loginVendor according to the chosen toggle. Each
 * of those sends a Volley GET for the account by id and compares the stored password on the
 * device. A match saves a logged-in session through SessionStore and starts the next activity.
 * Location permission is needed first, so a missing grant asks for it and
 * onRequestPermissionsResult reruns the whole login. Parse and network failures share a single
 * automatic retry, guarded by retryCount.
 */
package com.renmerix.android.deliveryapp.CommonScreens;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerNavigation;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerSignUp1;
import com.renmerix.android.deliveryapp.R;
import com.renmerix.android.deliveryapp.VendorScreens.VendorNavigation;

import models.Customer;
import models.LanguageSettings;
import models.Vendor;
import app.maps.SessionStore;
import app.maps.AppRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginWithMail extends AppCompatActivity {

    /**
     * attemptLogin looks both fields up again on every call, and the response callbacks clear
     * passwordEditText, so a login request must only ever start from attemptLogin.
     */
    private EditText idEditText, passwordEditText;
    private Button loginButton, signUpButton, customerToggleButton, vendorToggleButton;
    private TextView forgotPasswordText;
    private ProgressBar progressBar;
    /**
     * userType is 0 for customer and 1 for vendor, set only by the two toggle buttons and 0 until
     * one is tapped. retryCount goes from 0 to 1 on the first failed request and nothing here sets
     * it back, so only the first failure in the activity's life retries on its own.
     */
    private int userType = 0, retryCount = 0;
    /**
     * These two models are reused on every attempt; attemptLogin overwrites their id and password
     * before each request, and the callbacks read them back.
     */
    Customer customerModel = new Customer();
    Vendor vendorModel = new Vendor();
    /**
     * Holds the session loaded from SessionStore while a successful login marks it as logged in.
     */
    private LanguageSettings loginSession;
    /**
     * Captured when the activity is constructed and used as both Context and Activity, including
     * the cast in the permission request.
     */
    Context context = this;

    /**
     * Checks that both fields are filled, then starts the request for the selected user type. The
     * progress bar stays visible until a callback hides it. Any userType other than 0 or 1 sends
     * nothing and leaves the bar showing.
     */
    private void attemptLogin(){
        progressBar.setVisibility(View.VISIBLE);
        // Refreshed here because the callbacks clear passwordEditText and the retry paths call
        // back into this method.
        idEditText = (EditText) findViewById(R.id.editText5);
        passwordEditText = (EditText) findViewById(R.id.editText6);
        // 0 picks the customers endpoint, 1 the vendors endpoint; the two branches are otherwise
        // the same.
        if(userType==0){
            //Customer login
            if(!idEditText.getText().toString().equals("") && !passwordEditText.getText().toString().equals("")){
                customerModel.setLoginId(idEditText.getText().toString());
                customerModel.setLoginPass(passwordEditText.getText().toString());
                try {
                    loginCustomer(customerModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // An empty id or password sends nothing to the server. It shows the
                // invalid-credentials message and hides the spinner straight away.
                try {
                    Toast.makeText(this, R.string.invalid_credentials, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {}
                progressBar.setVisibility(View.GONE);
            }
        }
        else if(userType==1){
            //Vendor Login
            if(!idEditText.getText().toString().equals("") && !passwordEditText.getText().toString().equals("")){
                vendorModel.setLoginId(idEditText.getText().toString());
                vendorModel.setLoginPass(passwordEditText.getText().toString());
                try {
                    loginVendor(vendorModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    Toast.makeText(this, R.string.invalid_credentials, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {}
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the customer rows for the login id and compares each row's loginpass with the typed
     * password. The first match that finds location permission already granted saves the session
     * and opens CustomerNavigation. All results arrive later on Volley's callbacks, so this method
     * returns once the request is queued.
     */
    private void loginCustomer(final Customer customer) {
        progressBar.setVisibility(View.VISIBLE);
        // The id is appended as a path segment, e.g. id "ann" gives server_url +
        // "customers/readCustomer/ann".
        String urlCustomer = getString(R.string.server_url) + "customers/readCustomer/" + customer.getLoginId();
        StringRequest requestCustomer = new StringRequest(Request.Method.GET, urlCustomer, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON array throws here and goes to the catch below,
                    // which treats it like a network failure and may retry.
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array means no such id. The loop below then runs zero times, so
                    // this message is the only outcome.
                    if(jsonArray.length()==0){
                        try {
                            Toast.makeText(LoginWithMail.this, R.string.user_does_not_exist, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {}
                        progressBar.setVisibility(View.GONE);
                    }
                    // Every returned row is checked on its own. With two rows, one matching and
                    // one not, the user sees both the login and the wrong-password messages.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The password check happens here on the device, as an exact string match
                        // against the server's loginpass field.
                        if (jsonObject.getString("loginpass").equals(customer.getLoginPass())) {
                            Customer loggedCustomer = new Customer();
                            loggedCustomer.setLoginId(jsonObject.getString("loginid"));
                            loggedCustomer.setName(jsonObject.getString("name"));
                            // The typed getters throw JSONException when a key is missing or has
                            // the wrong type. That aborts the loop into the network-error catch,
                            // so a changed server field name shows up as a connection error.
                            loggedCustomer.setContact(jsonObject.getLong("contact"));
                            loggedCustomer.setCustomerId(jsonObject.getInt("customerid"));
                            loggedCustomer.setVendorId(jsonObject.getInt("vendorid"));
                            loggedCustomer.setLoginPass(jsonObject.getString("loginpass"));
                            loggedCustomer.setAddress(jsonObject.getString("address"));
                            loggedCustomer.setLoginType(jsonObject.getString("logintype"));
                            loggedCustomer.setLatitude(jsonObject.getDouble("latitude"));
                            loggedCustomer.setLongitude(jsonObject.getDouble("longitude"));
                            loggedCustomer.setCompleteAddress(jsonObject.getString("completeAddress"));
                            loggedCustomer.setFloor(jsonObject.getInt("floor"));
                            loggedCustomer.setLandmark(jsonObject.getString("landmark"));
                            loggedCustomer.setUserActive(jsonObject.getBoolean("userActive"));
                            // Location permission must already be granted before the session is
                            // saved or the next screen opens. Otherwise permission is requested
                            // and the login is repeated later from onRequestPermissionsResult.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                try {
                                    loginSession = new LanguageSettings();
                                    // The stored session is loaded and updated rather than built
                                    // from scratch, so its other saved settings are kept. It
                                    // records user type "Customer" with the id and password from
                                    // the server row.
                                    SessionStore s = new SessionStore(LoginWithMail.this);
                                    loginSession = s.loadSession();
                                    loginSession.setLoginStatus("logged");
                                    loginSession.setUserType("Customer");
                                    loginSession.setLoginId(loggedCustomer.getLoginId());
                                    loginSession.setLoginPass(loggedCustomer.getLoginPass());
                                    s.saveSession(loginSession);
                                } catch (Exception e) {
                                    try {
                                        Toast.makeText(LoginWithMail.this, R.string.shared_preferences_error, Toast.LENGTH_SHORT).show();
                                    } catch (Exception ex) {}
                                }
                                // The password field is cleared before leaving, so coming back to
                                // this screen shows an empty password.
                                passwordEditText.setText("");
                                // The whole parsed customer is handed to the next screen under the
                                // key "LoggedCustomer".
                                Intent loginIntent = new Intent(context, CustomerNavigation.class)
                                        .putExtra("LoggedCustomer", loggedCustomer);
                                startActivity(loginIntent);
                                try {
                                    Toast.makeText(LoginWithMail.this, R.string.logged_in, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {}
                            } else {
                                // Request code 1 is the value onRequestPermissionsResult checks. A
                                // grant there calls attemptLogin again, which fetches the account
                                // anew instead of reusing this row.
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                            }
                        } else {
                            try {
                                Toast.makeText(LoginWithMail.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {}
                        }
                        // Runs once for each row, whether it matched or not.
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Reached on a parse or missing-field error. With retryCount 0 it sets 1 and
                    // calls attemptLogin once more with whatever the fields hold now. With
                    // retryCount 1 it only shows the try-later message.
                    try {
                        Toast.makeText(LoginWithMail.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {}
                    if(retryCount==0){
                        retryCount = 1;
                        try {
                            Toast.makeText(LoginWithMail.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {}
                        // attemptLogin shows the spinner again, but the hide call after this block
                        // then runs at once.
                        attemptLogin();
                    }
                    else {
                        try {
                            Toast.makeText(LoginWithMail.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {}
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers Volley failures such as timeouts or error status codes. A non-empty id
                // follows the same single-retry rule as the parse-error path. An empty id shows
                // invalid credentials instead.
                if(!customer.getLoginId().isEmpty()){
                    try {
                        Toast.makeText(LoginWithMail.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {}
                    if(retryCount==0){
                        retryCount = 1;
                        try {
                            Toast.makeText(LoginWithMail.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {}
                        // The retry queues a new request, and the spinner is hidden right after
                        // even though that request is still pending.
                        attemptLogin();
                        progressBar.setVisibility(View.GONE);
                    }
                    else {
                        try {
                            Toast.makeText(LoginWithMail.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {}
                        progressBar.setVisibility(View.GONE);
                    }
                }
                else {
                    try {
                        Toast.makeText(LoginWithMail.this, R.string.invalid_credentials, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {}
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Add the request to the RequestQueue.
        AppRequestQueue.get(this).add(requestCustomer);
    }

    /**
     * The vendor twin of loginCustomer, using the vendors endpoint and extra vendor fields. A
     * match opens VendorNavigation with two extras. Unlike the customer path, it does not set the
     * spinner visible itself and relies on the caller for that.
     */
    private void loginVendor(final Vendor vendor){
        // For example id "shop1" gives server_url + "vendors/readVendor/shop1".
        String urlVendor = getString(R.string.server_url) + "vendors/readVendor/" + vendor.getLoginId();
        StringRequest requestVendor = new StringRequest(Request.Method.GET, urlVendor, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array means the vendor id does not exist. The loop below does
                    // nothing in that case.
                    if(jsonArray.length()==0){
                        try {
                            Toast.makeText(LoginWithMail.this, R.string.user_does_not_exist, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {}
                        progressBar.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Same on-device exact password comparison as for customers, applied to
                        // each returned vendor row.
                        if (jsonObject.getString("loginpass").equals(vendor.getLoginPass())) {
                            Vendor loggedVendor = new Vendor();
                            // A placeholder Customer passed to VendorNavigation. Only its customer
                            // id is set, to 0, before it is sent.
                            Customer navigatedVendor = new Customer();
                            loggedVendor.setName(jsonObject.getString("name"));
                            loggedVendor.setContact(jsonObject.getLong("contact"));
                            loggedVendor.setAddress(jsonObject.getString("address"));
                            loggedVendor.setLatitude(jsonObject.getDouble("latitude"));
                            loggedVendor.setLongitude(jsonObject.getDouble("longitude"));
                            loggedVendor.setAvailable(jsonObject.getBoolean("available"));
                            loggedVendor.setLoginId(jsonObject.getString("loginid"));
                            loggedVendor.setLoginPass(jsonObject.getString("loginpass"));
                            loggedVendor.setVendorId(jsonObject.getInt("vendorid"));
                            loggedVendor.setPin(jsonObject.getInt("pin"));
                            loggedVendor.setLoginType(jsonObject.getString("logintype"));
                            // The customerids JSON array is copied into an int array of the same
                            // length. For example [4, 9] gives {4, 9} and [] gives an empty array.
                            // Any non-integer entry throws into the catch below.
                            int[] customerids = new int[jsonObject.getJSONArray("customerids").length()];
                            for(int j=0;j<customerids.length;j++)
                                customerids[j] = jsonObject.getJSONArray("customerids").getInt(j);
                            loggedVendor.setCustomerIds(customerids);
                            loggedVendor.setCenterLatitude(jsonObject.getDouble("centerLatitude"));
                            loggedVendor.setCenterLongitude(jsonObject.getDouble("centerLongitude"));
                            loggedVendor.setDistanceFromCenter(jsonObject.getDouble("distanceFromCenter"));
                            loggedVendor.setPrice(jsonObject.getDouble("price"));
                            loggedVendor.setUserActive(jsonObject.getBoolean("userActive"));
                            // Same permission gate as the customer path. Without the grant nothing
                            // is saved, and the login repeats once permission arrives.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                try {
                                    loginSession = new LanguageSettings();
                                    // Loads the existing session and marks it logged in with user
                                    // type "Vendor" plus the vendor's id and password, then writes
                                    // it back.
                                    SessionStore s = new SessionStore(LoginWithMail.this);
                                    loginSession = s.loadSession();
                                    loginSession.setLoginStatus("logged");
                                    loginSession.setUserType("Vendor");
                                    loginSession.setLoginId(loggedVendor.getLoginId());
                                    loginSession.setLoginPass(loggedVendor.getLoginPass());
                                    s.saveSession(loginSession);
                                } catch (Exception e) {
                                    try {
                                        Toast.makeText(LoginWithMail.this, R.string.shared_preferences_error, Toast.LENGTH_SHORT).show();
                                    } catch (Exception ex) {}
                                }
                                // Clears the typed password before the next screen starts.
                                passwordEditText.setText("");
                                Intent loginIntent = new Intent(context, VendorNavigation.class)
                                        .putExtra("LoggedVendor", loggedVendor);
                                // VendorNavigation gets the parsed vendor as "LoggedVendor" and
                                // the placeholder customer with id 0 as "NavigatedVendor".
                                navigatedVendor.setCustomerId(0);
                                loginIntent.putExtra("NavigatedVendor", navigatedVendor);
                                startActivity(loginIntent);
                                try {
                                    Toast.makeText(LoginWithMail.this, R.string.logged_in, Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {}
                            } else {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                            }
                        } else {
                            try {
                                Toast.makeText(LoginWithMail.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {}
                        }
                        // Hides the spinner after each row, whatever the match result.
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Parse failures share the single retry with every other failure path, because
                    // retryCount is one field for both user types and both request kinds.
                    try {
                        Toast.makeText(LoginWithMail.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {}
                    if(retryCount==0){
                        retryCount = 1;
                        try {
                            Toast.makeText(LoginWithMail.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {}
                        attemptLogin();
                    }
                    else {
                        try {
                            Toast.makeText(LoginWithMail.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {}
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failure for vendors. It is identical to the customer handler, including
                // the spinner being hidden right after the retry call.
                if(!vendor.getLoginId().isEmpty()){
                    try {
                        Toast.makeText(LoginWithMail.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {}
                    if(retryCount==0){
                        retryCount = 1;
                        try {
                            Toast.makeText(LoginWithMail.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {}
                        attemptLogin();
                        progressBar.setVisibility(View.GONE);
                    }
                    else {
                        try {
                            Toast.makeText(LoginWithMail.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {}
                        progressBar.setVisibility(View.GONE);
                    }
                }
                else {
                    try {
                        Toast.makeText(LoginWithMail.this, R.string.invalid_credentials, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {}
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Add the request to the RequestQueue.
        AppRequestQueue.get(this).add(requestVendor);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The login asks for the location permission with code 1; once it is granted, the login goes on
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The spinner is shown again because the earlier response already hid it before
            // permission was requested.
            progressBar.setVisibility(View.VISIBLE);
            attemptLogin();
        }
    }

    /**
     * Builds the screen and wires its buttons. Logging in only ever starts from the login button
     * or from a granted permission result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_login_mail);
        // getBooleanExtra defaults to true here. So only an intent that carries EXIT set to false
        // reaches the setup branch, and any other launch kills the process right after
        // setContentView.
        if(getIntent().getBooleanExtra("EXIT", true)){
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
        else {
            // The spinner starts hidden and is shown by the login button or by a permission grant.
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            loginButton = (Button) findViewById(R.id.button5);
            signUpButton = (Button) findViewById(R.id.button15);
            // Sign-up always opens the customer registration screen, whichever toggle is selected.
            signUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent registerIntent = new Intent(context, CustomerSignUp1.class);
                    startActivity(registerIntent);
                }
            });
            forgotPasswordText = (TextView) findViewById(R.id.textView29);
            customerToggleButton = (Button) findViewById(R.id.button10);
            vendorToggleButton = (Button) findViewById(R.id.button16);
            // The two toggles act as one switch. Each sets userType and swaps the text colour and
            // background of both buttons, so exactly one looks selected.
            customerToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userType = 0;
                    customerToggleButton.setTextColor(getResources().getColor(R.color.colorLight));
                    customerToggleButton.setBackgroundResource(R.drawable.ic_switch_selected);
                    vendorToggleButton.setTextColor(getResources().getColor(R.color.colorDark));
                    vendorToggleButton.setBackgroundResource(R.drawable.ic_switch_not_selected);
                }
            });
            vendorToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userType = 1;
                    vendorToggleButton.setTextColor(getResources().getColor(R.color.colorLight));
                    vendorToggleButton.setBackgroundResource(R.drawable.ic_switch_selected);
                    customerToggleButton.setTextColor(getResources().getColor(R.color.colorDark));
                    customerToggleButton.setBackgroundResource(R.drawable.ic_switch_not_selected);
                }
            });
            // Shows the spinner before attemptLogin. Every outcome of attemptLogin ends by hiding
            // it, except a userType other than 0 or 1.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBar.setVisibility(View.VISIBLE);
                    attemptLogin();
                }
            });
            // Opens the password recovery screen without passing along the typed id.
            forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ForgotPassword1.class);
                    startActivity(i);
                }
            });
            // This layout's shared header is given the email-login title here.
            TextView headerTextView = (TextView) findViewById(R.id.textView54);
            headerTextView.setText(R.string.login_with_email);
            RelativeLayout backButton = (RelativeLayout) findViewById(R.id.backButtonLayout);
            RelativeLayout refreshButton = (RelativeLayout) findViewById(R.id.refreshButtonLayout);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The shared header's refresh control has no use on this screen, so it is hidden and
            // gets no listener.
            refreshButton.setVisibility(View.GONE);
        }
    }
}
