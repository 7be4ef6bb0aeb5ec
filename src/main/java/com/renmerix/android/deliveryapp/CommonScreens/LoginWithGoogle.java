/*
 * Signs a user in with Google, exchanges the Google ID token for a Firebase session, then fetches
 * the matching customer or vendor record from the app server by the account's email. An empty
 * result starts a sign-up instead: it reads the last added record, builds a new ID from it, posts
 * the new record and loads it again. The customer/vendor toggle sets selectedUserType, which is
 * copied into pendingUserType when sign-in starts, and continueLogin picks the lookup from that
 * copy. A found record with location permission is written to the session through SessionStore
 * before the matching navigation activity starts. Without permission the permission is requested,
 * and onRequestPermissionsResult reruns the lookup. Failed lookups retry once, counted by
 * retryCount, which both lookups share.
 */
package com.renmerix.android.deliveryapp.CommonScreens;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerNavigation;
import com.renmerix.android.deliveryapp.R;
import com.renmerix.android.deliveryapp.VendorScreens.VendorNavigation;

import models.Customer;
import models.LanguageSettings;
import models.Vendor;
import app.maps.SessionStore;
import app.maps.AppRequestQueue;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginWithGoogle extends AppCompatActivity {

    private FirebaseAuth firebaseAuth;
    private GoogleSignInClient googleSignInClient;
    private SignInButton signInButton;
    /**
     * Passed to startActivityForResult and checked in onActivityResult. Its value equals the
     * location permission request code 1, but sign-in results and permission results arrive
     * through different callbacks, so the two do not collide.
     */
    private static int signInRequestCode = 1;
    private ProgressBar progressBar;
    private Button customerButton,vendorButton;
    /**
     * 0 selects the customer flow and 1 the vendor flow. Only the toggle buttons in onCreate set
     * it, and it starts as customer.
     */
    private int selectedUserType = 0;
    /**
     * Replaced by whatever SessionStore.loadSession returns before the login fields are set, so
     * the new LanguageSettings created just before that is never the one saved.
     */
    private  LanguageSettings sessionData;
    /**
     * Allows one automatic retry of a failed customer or vendor lookup. It is set to 1 and never
     * reset in this class, so after the first retry any later failure in either lookup only shows
     * the give-up message.
     */
    private int retryCount = 0;
    /**
     * Copy of selectedUserType taken when the sign-in button is pressed. The flow after Google
     * sign-in, including the rerun after a permission grant, reads this copy, so tapping the
     * toggle mid-flow does not switch lookups. Any value other than 0 or 1 makes continueLogin do
     * nothing.
     */
    private int pendingUserType = 0;

    /**
     * Filled by prepareNewCustomer and sent by postNewCustomer. The same instance is reused for
     * every sign-up in this activity, so fields set by an earlier attempt stay in place.
     */
    Customer newCustomer = new Customer();
    /**
     * Filled by prepareNewVendor and sent by postNewVendor. Like newCustomer, it is reused across
     * sign-ups in this activity.
     */
    Vendor newVendor = new Vendor();

    /**
     * Refers to the activity itself. It is cast back to Activity when requesting permissions.
     */
    Context context = this;



    /**
     * Turns the Google ID token into a Firebase credential and signs in. On success it reads the
     * account again through getLastSignedInAccount instead of using acct, and continues only if
     * that is non-null. On failure it hides the spinner shown by the sign-in click.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AuthCredential credential;
        // Only the ID token is used; the access token argument is null. The token is non-null only
        // because onCreate calls requestIdToken on the sign-in options.
        credential = GoogleAuthProvider.getCredential(acct.getIdToken(),null);
        // Passing the activity makes the listener activity-scoped, so the Tasks API drops it when
        // the activity stops.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
                    if (googleSignInAccount != null) {
                        continueLogin(googleSignInAccount);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(LoginWithGoogle.this, R.string.invalid_credentials, Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){}
                }
            }
        });
    }

    /**
     * Requests customers/readCustomer/ plus the account email and expects a JSON array. An empty
     * array routes to sign-up. Each element is turned into a Customer, saved into the session and
     * used to open CustomerNavigation. Parse errors and network errors share the single-retry
     * policy.
     */
    private void loadCustomer(final GoogleSignInAccount account) {
        progressBar.setVisibility(View.VISIBLE);
        String URL = getString(R.string.server_url) + "customers/readCustomer/"+account.getEmail();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONArray jsonArray = new JSONArray(response);
                    // No record for this email, so sign-up begins. The loop below then runs zero
                    // times, so nothing else happens in this response.
                    if(jsonArray.length() == 0){
                        startCustomerSignUp(account);
                        progressBar.setVisibility(View.GONE);
                    }
                    // Every element gets the same treatment, so an array with two elements would
                    // save the session and start CustomerNavigation twice.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        object.getString("loginpass");
                        Customer loadedCustomer = new Customer();
                        loadedCustomer.setLoginId(object.getString("loginid"));
                        loadedCustomer.setName(object.getString("name"));
                        // getLong, getInt, getDouble and getBoolean throw JSONException when a key
                        // is missing or has the wrong type. The catch below treats that like a
                        // network failure, including the one retry.
                        loadedCustomer.setContact(object.getLong("contact"));
                        loadedCustomer.setCustomerId(object.getInt("customerid"));
                        loadedCustomer.setVendorId(object.getInt("vendorid"));
                        loadedCustomer.setLoginPass(object.getString("loginpass"));
                        loadedCustomer.setAddress(object.getString("address"));
                        loadedCustomer.setLoginType(object.getString("logintype"));
                        loadedCustomer.setLatitude(object.getDouble("latitude"));
                        loadedCustomer.setLongitude(object.getDouble("longitude"));
                        loadedCustomer.setCompleteAddress(object.getString("completeAddress"));
                        loadedCustomer.setFloor(object.getInt("floor"));
                        loadedCustomer.setLandmark(object.getString("landmark"));
                        loadedCustomer.setUserActive(object.getBoolean("userActive"));

                        // Check for location permission and start next activity
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            try {
                                // The session is loaded first, so stored settings other than the
                                // login fields keep their values when it is saved again.
                                sessionData = new LanguageSettings();
                                SessionStore sessionStore = new SessionStore(LoginWithGoogle.this);
                                sessionData = sessionStore.loadSession();

                                sessionData.setLoginStatus("logged");
                                sessionData.setUserType("Customer");
                                sessionData.setLoginId(loadedCustomer.getLoginId());
                                sessionData.setLoginPass(loadedCustomer.getLoginPass());
                                sessionData.setLoginType(loadedCustomer.getLoginType());
                                // A failure to save only shows a message. The navigation activity
                                // below still starts.
                                sessionStore.saveSession(sessionData);
                            } catch (Exception e){
                                try {
                                    Toast.makeText(LoginWithGoogle.this, R.string.shared_preferences_error, Toast.LENGTH_SHORT).show();
                                }catch (Exception ignored){}
                            }
                            // The Customer travels as an intent extra, so it must be Serializable
                            // or Parcelable for this putExtra overload to apply.
                            Intent intent = new Intent(context,CustomerNavigation.class).putExtra("LoggedCustomer",loadedCustomer);
                            startActivity(intent);
                            try {
                                Toast.makeText(LoginWithGoogle.this,R.string.logged_in,Toast.LENGTH_SHORT).show();
                            }catch (Exception ignored){}
                        }else{
                            // Request code 1 is the code onRequestPermissionsResult checks. After
                            // a grant, the whole lookup runs again from the server rather than
                            // reusing loadedCustomer.
                            ActivityCompat.requestPermissions((Activity) context,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    try {
                        Toast.makeText(LoginWithGoogle.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){}
                    // The first failure sets the counter and calls loadCustomer again with the
                    // same account. After that, failures end with the try-later message.
                    if(retryCount == 0){
                        retryCount = 1;
                        try {
                            Toast.makeText(LoginWithGoogle.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                        }catch (Exception ignored){}
                        loadCustomer(account);
                    }else{
                        try {
                            Toast.makeText(LoginWithGoogle.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                        }catch (Exception ignored){}
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Toast.makeText(LoginWithGoogle.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                }catch (Exception ignored){}
                if(retryCount == 0){
                    retryCount = 1;
                    try {
                        Toast.makeText(LoginWithGoogle.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){}
                    loadCustomer(account);
                }else{
                    try {
                        Toast.makeText(LoginWithGoogle.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){}
                }
                progressBar.setVisibility(View.GONE);
            }
        });
        AppRequestQueue.get(LoginWithGoogle.this).add(stringRequest);
    }

    /**
     * Sends the signed-in account to the lookup chosen when sign-in started: 0 goes to customers,
     * 1 goes to vendors.
     */
    private void continueLogin(GoogleSignInAccount account) {
        if(pendingUserType == 0){
            loadCustomer(account);
        }else if(pendingUserType == 1){
            loadVendor(account);
        }
    }

    /**
     * Works like loadCustomer against vendors/readVendor/ plus the email, and parses the vendor's
     * extra fields, including the customerids array. Success saves a Vendor session and opens
     * VendorNavigation.
     */
    private void loadVendor(final GoogleSignInAccount account) {
        progressBar.setVisibility(View.VISIBLE);
        String URL = getString(R.string.server_url) + "vendors/readVendor/"+account.getEmail();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONArray jsonArray = new JSONArray(response);
                    if(jsonArray.length() == 0){
                        startVendorSignUp(account);
                        progressBar.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Vendor vendor = new Vendor();
                        // This Customer is never filled from the response. It only carries
                        // customer ID 0 as the "NavigatedVendor" extra.
                        Customer customer = new Customer();
                        vendor.setName(object.getString("name"));
                        vendor.setContact(object.getLong("contact"));
                        vendor.setLoginType(object.getString("logintype"));
                        vendor.setAddress(object.getString("address"));
                        vendor.setLatitude(object.getDouble("latitude"));
                        vendor.setLongitude(object.getDouble("longitude"));
                        vendor.setAvailable(object.getBoolean("available"));
                        vendor.setLoginId(object.getString("loginid"));
                        vendor.setLoginPass(object.getString("loginpass"));
                        vendor.setVendorId(object.getInt("vendorid"));
                        vendor.setPin(object.getInt("pin"));
                        // Copies the JSON array customerids into an int array of the same length.
                        // An empty JSON array gives an empty int array.
                        int[] customerIDs = new int[object.getJSONArray("customerids").length()];
                        for (int j = 0; j < customerIDs.length; j++) {
                            customerIDs[j] = object.getJSONArray("customerids").getInt(j);
                        }
                        vendor.setCustomerIds(customerIDs);
                        vendor.setCenterLatitude(object.getDouble("centerLatitude"));
                        vendor.setCenterLongitude(object.getDouble("centerLongitude"));
                        vendor.setDistanceFromCenter(object.getDouble("distanceFromCenter"));
                        vendor.setPrice(object.getDouble("price"));
                        vendor.setUserActive(object.getBoolean("userActive"));

                        // Check for location permission and start next activity
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                sessionData = new LanguageSettings();
                                SessionStore sessionStore = new SessionStore(LoginWithGoogle.this);
                                sessionData = sessionStore.loadSession();

                                sessionData.setLoginStatus("logged");
                                sessionData.setUserType("Vendor");
                                sessionData.setLoginId(vendor.getLoginId());
                                sessionData.setLoginPass(vendor.getLoginPass());
                                sessionData.setLoginType(vendor.getLoginType());
                                sessionStore.saveSession(sessionData);
                            } catch (Exception e){
                                try {
                                    Toast.makeText(LoginWithGoogle.this, R.string.shared_preferences_error, Toast.LENGTH_SHORT).show();
                                }catch (Exception ignored){}
                            }
                            // VendorNavigation receives the parsed Vendor under "LoggedVendor" and
                            // the placeholder Customer, with ID 0, under "NavigatedVendor".
                            Intent intent = new Intent(context,VendorNavigation.class).putExtra("LoggedVendor", vendor);
                            customer.setCustomerId(0);
                            intent.putExtra("NavigatedVendor",customer);
                            startActivity(intent);
                            try {
                                Toast.makeText(LoginWithGoogle.this,R.string.logged_in,Toast.LENGTH_SHORT).show();
                            }catch (Exception ignored){}
                        }else{
                            // Same request code 1 as the customer path. onRequestPermissionsResult
                            // reruns loadVendor through continueLogin.
                            ActivityCompat.requestPermissions((Activity) context,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    try {
                        Toast.makeText(LoginWithGoogle.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){}
                    if(retryCount == 0){
                        retryCount = 1;
                        try {
                            Toast.makeText(LoginWithGoogle.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                        }catch (Exception ignored){}
                        loadVendor(account);
                    }else{
                        try {
                            Toast.makeText(LoginWithGoogle.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                        }catch (Exception ignored){}
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Toast.makeText(LoginWithGoogle.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                }catch (Exception ignored){}
                if(retryCount == 0){
                    retryCount = 1;
                    try {
                        Toast.makeText(LoginWithGoogle.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){}
                    loadVendor(account);
                }else{
                    try {
                        Toast.makeText(LoginWithGoogle.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){}
                }
                progressBar.setVisibility(View.GONE);
            }
        });
        AppRequestQueue.get(LoginWithGoogle.this).add(stringRequest);
    }

    /**
     * Wraps prepareNewCustomer so that an exception thrown while building or enqueuing the request
     * only prints a stack trace and hides the spinner. Failures inside the request callbacks are
     * handled there instead.
     */
    private void startCustomerSignUp(GoogleSignInAccount account) {
        try{
            prepareNewCustomer(account);
        }catch (Exception e){
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Same wrapper as startCustomerSignUp, but for prepareNewVendor.
     */
    private void startVendorSignUp(GoogleSignInAccount account) {
        try {
            prepareNewVendor(account);
        }catch (Exception e){
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * getResult throws ApiException when Google sign-in failed or was cancelled. That case hides
     * the spinner and shows the invalid-credentials message; success moves on to the Firebase
     * exchange.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        GoogleSignInAccount account;
        try{
            account = completedTask.getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        }catch (ApiException e){
            progressBar.setVisibility(View.GONE);
            try {
                Toast.makeText(LoginWithGoogle.this, R.string.invalid_credentials, Toast.LENGTH_SHORT).show();
            }catch (Exception ignored){}
        }

    }

    /**
     * The chooser's result comes back in onActivityResult under signInRequestCode.
     */
    private void launchSignIn(){
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, signInRequestCode);
    }

    /**
     * Fetches findLastAddedCustomer and uses the customerid of the first array element to build a
     * new ID. It then fills newCustomer from the Google account and posts it. Example: last ID
     * 1234 gives 1234 / 100 = 12, plus 1 is 13, and with random digits 57 the new ID is 1357. An
     * empty array gives 0 / 100 = 0, plus 1 is 1, so the new ID is 157.
     */
    public void prepareNewCustomer(GoogleSignInAccount account) {
        progressBar.setVisibility(View.VISIBLE);
        String URL = getString(R.string.server_url) + "customers/findLastAddedCustomer/";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    System.out.println("Inside Customer Response 1");
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject object = jsonArray.optJSONObject(0);
                    // With no customer yet, the ID is made as if the last one were 0
                    int lastAddedCustomerID = object == null ? 0 : object.getInt("customerid");
                    System.out.println("Last Added Customer ID: "+lastAddedCustomerID);
                    Random rand = new Random();
                    // nextInt(90) + 10 always falls in 10..99, so exactly two digits are appended.
                    // That is what the division by 100 strips off at the next sign-up.
                    int randomNumber = rand.nextInt((99 - 10) + 1) + 10;
                    System.out.println("2 digit random number "+randomNumber);
                    // Take the last added ID without its two random digits
                    String lastIdString = Integer.toString(lastAddedCustomerID);
                    // Integer division by 100 drops the last two decimal digits, for example 1357
                    // becomes 13. lastIdString is not read between here and its reassignment
                    // below.
                    String lastIdSubstring = Integer.toString(lastAddedCustomerID / 100);
                    System.out.println("last Added Customer ID: "+lastAddedCustomerID+" After Substring " +lastIdSubstring);
                    int lastIdInt = Integer.parseInt(lastIdSubstring);
                    // Adding 1 to already added Id
                    lastIdInt = lastIdInt+1;
                    System.out.println("Incremented ID: "+lastIdInt);
                    lastIdString = Integer.toString(lastIdInt);
                    // Joining the strings equals lastIdInt * 100 + randomNumber. Once lastIdInt
                    // exceeds 21474836, parseInt throws NumberFormatException, which the catch
                    // reports as a network problem.
                    String newIdString = lastIdString + randomNumber;
                    int newCustomerID = Integer.parseInt(newIdString);
                    System.out.println("New Customer ID "+newCustomerID+" Created");
                    // Sending new Customer ID to Customer
                    newCustomer.setCustomerId(newCustomerID);
                    newCustomer.setLoginType("google");
                    newCustomer.setLoginId(account.getEmail());
                    // Google supplies only the email and display name here. Contact is 0 and the
                    // password and address are "NA".
                    newCustomer.setContact(0);
                    newCustomer.setLoginPass("NA");
                    newCustomer.setAddress("NA");
                    newCustomer.setName(account.getDisplayName());

                    try {
                        Toast.makeText(LoginWithGoogle.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){}

                    // The POST is enqueued only after the ID is built. Its success then reloads
                    // the customer by email.
                    postNewCustomer(account,newCustomer);
                }catch (Exception e){
                    try {
                        Toast.makeText(LoginWithGoogle.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){}
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Toast.makeText(LoginWithGoogle.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                }catch (Exception ignored){}
                progressBar.setVisibility(View.GONE);
            }
        });
        AppRequestQueue.get(LoginWithGoogle.this).add(stringRequest);
    }

    /**
     * Posts the customer as form parameters to customers/createCustomer. The response body is
     * ignored: any success response shows the sign-up message and calls loadCustomer, which should
     * now find the record and log in. A failure only hides the spinner and shows a message.
     */
    public void postNewCustomer(GoogleSignInAccount account, Customer customer){
        progressBar.setVisibility(View.VISIBLE);
        String URL = getString(R.string.server_url) + "customers/createCustomer";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    Toast.makeText(LoginWithGoogle.this, R.string.customer_sign_up_successful, Toast.LENGTH_SHORT).show();
                }catch (Exception ignored){}
                loadCustomer(account);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                try {
                    Toast.makeText(LoginWithGoogle.this, R.string.could_not_sign_up, Toast.LENGTH_SHORT).show();
                }catch (Exception ignored){}
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Each value is turned into text by concatenating it with an empty string, so a
                // null field is sent as the text "null". completeAddress and landmark are always
                // "NA", and userActive is always "true".
                Map<String, String> params = new HashMap<String, String>();
                params.put("name",""+customer.getName());
                params.put("contact",""+customer.getContact());
                params.put("address",""+customer.getAddress());
                params.put("customerid",""+customer.getCustomerId());
                params.put("vendorid",""+customer.getVendorId());
                params.put("loginid",""+customer.getLoginId());
                params.put("loginpass",""+customer.getLoginPass());
                params.put("logintype",""+customer.getLoginType());
                params.put("latitude",""+customer.getLatitude());
                params.put("longitude",""+customer.getLongitude());
                params.put("completeAddress","NA");
                params.put("floor",""+customer.getFloor());
                params.put("landmark","NA");
                params.put("userActive","true");
                return params;
            }
        };
        AppRequestQueue.get(LoginWithGoogle.this).add(stringRequest);
    }

    // The new vendor ID is the last one without its two random digits, plus one,
    // followed by two random digits; the pin is a random 4 digit number
    public void prepareNewVendor(GoogleSignInAccount account){
        progressBar.setVisibility(View.VISIBLE);

        String URL = getString(R.string.server_url) + "vendors/findLastAddedVendor/";
        // Reads the vendorid of the first array element, or 0 if the array is empty. A response
        // that is not a JSON array or has no numeric vendorid lands in the catch, which shows the
        // network message and hides the spinner.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    System.out.println("Inside vendor response");
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject object = jsonArray.optJSONObject(0);
                    // With no vendor yet, the ID is made as if the last one were 0
                    int lastAddedVendorID = object == null ? 0 : object.getInt("vendorid");
                    Random rand = new Random();
                    int randomNumberIDGen = rand.nextInt((99 - 10) + 1) + 10;
                    System.out.println("Random number 1:"+randomNumberIDGen);
                    // nextInt(9000) + 1000 always falls in 1000..9999, so the pin always has four
                    // digits.
                    int randomNumberPin = rand.nextInt((9999 - 1000) + 1) + 1000;
                    System.out.println("Random number 2:"+randomNumberPin);
                    int lastIdInt;
                    // Take the last added ID without its two random digits
                    String lastIdString = Integer.toString(lastAddedVendorID);
                    String lastIdSubstring = Integer.toString(lastAddedVendorID / 100);
                    lastIdInt = Integer.parseInt(lastIdSubstring);
                    // Adding 1 to already added Id
                    lastIdInt = lastIdInt+1;
                    lastIdString = Integer.toString(lastIdInt);
                    // Example: last vendor ID 857 gives 8, plus 1 is 9, and with random digits 42
                    // the new ID is 942. As with customers, parseInt throws once the joined string
                    // no longer fits in an int.
                    String newIdString = lastIdString + randomNumberIDGen;
                    int newVendorID = Integer.parseInt(newIdString);
                    System.out.println("New Vendor ID "+newVendorID+" Created with Pin "+ randomNumberPin);
                    // Sending new Vendor ID to Vendor
                    newVendor.setVendorId(newVendorID);
                    newVendor.setPin(randomNumberPin);
                    newVendor.setLoginType("google");
                    newVendor.setLoginId(account.getEmail());
                    // Only the email and display name come from Google. Contact is 0 and the
                    // password and address are "NA".
                    newVendor.setContact(0L);
                    newVendor.setLoginPass("NA");
                    newVendor.setAddress("NA");
                    newVendor.setName(account.getDisplayName());

                    try {
                        Toast.makeText(LoginWithGoogle.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){}


                    postNewVendor(account,newVendor);
                }catch (Exception e){
                    try {
                        Toast.makeText(LoginWithGoogle.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored){}
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Toast.makeText(LoginWithGoogle.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                }catch (Exception ignored){}
                progressBar.setVisibility(View.GONE);
            }
        });
        AppRequestQueue.get(LoginWithGoogle.this).add(stringRequest);
    }

    /**
     * Posts the vendor as form parameters to vendors/createVendor. Any success response reloads
     * the vendor by email so the normal login path runs; an error is logged and reported.
     */
    public void postNewVendor(GoogleSignInAccount account, Vendor vendor){
        progressBar.setVisibility(View.VISIBLE);
        String URL = getString(R.string.server_url) + "vendors/createVendor";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    Toast.makeText(LoginWithGoogle.this, R.string.vendor_sign_up_successful, Toast.LENGTH_SHORT).show();
                }catch (Exception ignored){}
                loadVendor(account);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Sign Up Error",error.toString());
                progressBar.setVisibility(View.GONE);
                try {
                    Toast.makeText(LoginWithGoogle.this, R.string.could_not_sign_up, Toast.LENGTH_SHORT).show();
                }catch (Exception ignored){}
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name",""+vendor.getName());
                params.put("contact",""+vendor.getContact());
                params.put("address",""+vendor.getAddress());
                params.put("latitude",""+vendor.getLatitude());
                params.put("longitude",""+vendor.getLongitude());
                params.put("pin",""+vendor.getPin());
                params.put("vendorid",""+vendor.getVendorId());
                params.put("loginid",""+vendor.getLoginId());
                params.put("loginpass",""+vendor.getLoginPass());
                params.put("logintype",""+vendor.getLoginType());
                // A new vendor is always registered with available set to "false" and userActive
                // set to "true", whatever the Vendor object holds.
                params.put("available","false");
                params.put("centerLatitude",""+vendor.getCenterLatitude());
                params.put("centerLongitude",""+vendor.getCenterLongitude());
                params.put("distanceFromCenter",""+vendor.getDistanceFromCenter());
                params.put("price",""+vendor.getPrice());
                params.put("userActive","true");
                return params;
            }
        };
        AppRequestQueue.get(LoginWithGoogle.this).add(stringRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loading the account asks for the location permission with code 1; once it is granted, the login goes on
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The account is not kept in a field, so it is read back from GoogleSignIn. A denied
            // permission or a null account leaves the screen idle with the spinner already hidden.
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
            if (googleSignInAccount != null) {
                continueLogin(googleSignInAccount);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. A cancelled or failed chooser shows up as an ApiException
        // inside handleSignInResult.
        if(requestCode == signInRequestCode){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Sets up the layout and then, unless the EXIT extra is false, ends the process. Otherwise it
     * builds the Google sign-in client and Firebase instance and wires the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_login_google);
        // The process is ended unless the caller passes EXIT = false
        Boolean exit = getIntent().getBooleanExtra("EXIT", true);
        if (exit) {
            // Both calls end the process, so with EXIT absent or true, no views or listeners are
            // set up.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        else {

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            signInButton = (SignInButton) findViewById(R.id.button5);
            // requestIdToken with the web client ID makes getIdToken non-null for the Firebase
            // credential. requestEmail is needed because both server lookups are keyed by the
            // account email.
            GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            gso.requestIdToken(getString(R.string.default_web_client_id));
            gso.requestEmail();
            // Build the sign-in options and create a sign-in client from them.
            googleSignInClient = GoogleSignIn.getClient(this,gso.build());

            // Get an instance of FirebaseAuth.
            firebaseAuth = FirebaseAuth.getInstance();

            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle value is copied before sign-in starts, so the flow that follows
                    // uses the type selected at the moment of the click.
                    pendingUserType = selectedUserType;
                    // Every failure path that follows hides the spinner again. The successful
                    // paths hide it after the server lookup.
                    progressBar.setVisibility(View.VISIBLE);
                    launchSignIn();
                }
            });

            TextView privacy = (TextView) findViewById(R.id.privacyPolicy);
            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PrivacyPolicy.class );
                    startActivity(intent);
                }
            });

            customerButton = (Button) findViewById(R.id.button10);
            vendorButton = (Button) findViewById(R.id.button16);

            customerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selects the customer flow and swaps the two buttons' colors and backgrounds
                    // so only the customer button looks selected.
                    selectedUserType = 0;
                    customerButton.setTextColor(getResources().getColor(R.color.colorLight));
                    customerButton.setBackgroundResource(R.drawable.ic_switch_selected);
                    vendorButton.setTextColor(getResources().getColor(R.color.colorDark));
                    vendorButton.setBackgroundResource(R.drawable.ic_switch_not_selected);
                }
            });
            vendorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selects the vendor flow, with the mirror-image styling.
                    selectedUserType = 1;
                    vendorButton.setTextColor(getResources().getColor(R.color.colorLight));
                    vendorButton.setBackgroundResource(R.drawable.ic_switch_selected);
                    customerButton.setTextColor(getResources().getColor(R.color.colorDark));
                    customerButton.setBackgroundResource(R.drawable.ic_switch_not_selected);
                }
            });

            TextView headLine = (TextView) findViewById(R.id.textView54);
            headLine.setText(R.string.login_with_google);

            RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.backButtonLayout);
            RelativeLayout refreshButtonLayout = (RelativeLayout) findViewById(R.id.refreshButtonLayout);

            backButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // The refresh control shares the header layout but has no use on this screen, so it is
            // hidden.
            refreshButtonLayout.setVisibility(View.GONE);
        }
    }


}
