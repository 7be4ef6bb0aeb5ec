/*
 * Restores a saved login at launch, or shows the login and language choices. onCreate applies the
 * saved language through navigate, then selectInitialLayout reloads the session from SessionStore.
 * isLoggedIn then either shows the choices or calls navigateToLayout, which sends a Volley GET
 * through readCustomer or readVendor. When the returned password matches and location permission
 * is granted, the session is saved and the matching navigation screen opens; otherwise permission
 * is requested and onRequestPermissionsResult restarts the check. Both request paths share the
 * retry counter, which allows at most two automatic reloads before the retry layout l3 appears;
 * button9 sets it back to zero.
 */
package com.renmerix.android.deliveryapp.CommonScreens;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerNavigation;
import com.renmerix.android.deliveryapp.R;
import com.renmerix.android.deliveryapp.VendorScreens.VendorNavigation;

import models.Customer;
import models.LanguageSettings;
import models.Vendor;
import app.maps.SessionStore;
import app.maps.AppRequestQueue;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * l1 is the loading view, l2 holds the login choices and l3 is the failure view with button9;
     * the methods switch between them so that normally only one shows, plus
     * languageSelectorLayout.
     */
    private LinearLayout l1, l2, l3, languageSelectorLayout;
    private TextView languageButton;
    private Button googleLoginButton, mailLoginButton;
    private Button button9;
    private ProgressBar progressBar;
    /**
     * Set by a back press and cleared by a Handler 2000 ms later; a second press inside that
     * window ends the process.
     */
    private boolean backPressedOnce = false;
    /**
     * Number of automatic reloads made after failed requests. It starts at 0, is compared with < 2
     * and is only reset by button9.
     */
    private int retry;
    /**
     * Session record from SessionStore, replaced by a fresh loadSession result each time it is
     * read rather than changed in place across loads.
     */
    private LanguageSettings language;

    /**
     * Starting point for every attempt: it shows the loading state, reloads the session and hands
     * off to isLoggedIn. Any callback that calls it therefore reruns the whole stored-login check,
     * including a new server request.
     */
    private void selectInitialLayout() {
        l1.setVisibility(View.VISIBLE);
        l2.setVisibility(View.INVISIBLE);
        l3.setVisibility(View.INVISIBLE);
        languageSelectorLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        SessionStore sessionStore = new SessionStore(this);
        language = new LanguageSettings();
        language = sessionStore.loadSession();
        isLoggedIn();
    }

    /**
     * Turns a language label into a locale code: "தமிழ்" gives "ta", "हिंदी" keeps the default
     * "hi", and any other label gives "en". With button false the key is never read, which is why
     * onCreate can pass null, and the stored language decides instead.
     */
    private String navigate(String key, boolean button) {
        String languageToLoad = "hi";
        language = new LanguageSettings();
        SessionStore sessionStore = new SessionStore(this);
        language = sessionStore.loadSession();
        if (button) {
            if (key.equals("தமிழ்")) {
                languageToLoad = "ta";
            } else if (!key.equals("हिंदी")) {
                languageToLoad = "en";
            }
            // The chosen label is saved before the restart so that onCreate of the new instance
            // reads it through the button-false path.
            language.setLanguage(key);
            sessionStore.saveSession(language);
            // Restarting with the same intent makes onCreate run again and apply the new locale;
            // the paired overridePendingTransition(0, 0) calls suppress the close and open
            // animations.
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        } else {
            if (language.getLanguage().equals("தமிழ்")) {
                languageToLoad = "ta";
            } else if (!language.getLanguage().equals("हिंदी")) {
                languageToLoad = "en";
            }
        }
        return languageToLoad;
    }

    /**
     * Picks the server lookup by the stored user type. Any type other than "Customer" or "Vendor"
     * goes straight to the login choices, with the stored id and password left unused.
     */
    private void navigateToLayout(LanguageSettings l) {
        if (l.getUserType().equals("Customer")) {

            Customer customer = new Customer();
            customer.setLoginId(l.getLoginId());
            customer.setLoginPass(l.getLoginPass());

            readCustomer(customer);

        } else if (l.getUserType().equals("Vendor")) {

            Vendor vendor = new Vendor();
            vendor.setLoginId(l.getLoginId());
            vendor.setLoginPass(l.getLoginPass());

            readVendor(vendor);

        } else {

            l3.setVisibility(View.INVISIBLE);
            l2.setVisibility(View.VISIBLE);
            languageSelectorLayout.setVisibility(View.VISIBLE);
            l1.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Fetches the customer records for the stored login id and checks the password in the app by
     * comparing it with each returned record. Every element is handled on its own, so each one
     * either completes the login or shows the choices again.
     */
    private void readCustomer(final Customer customer) {

        String url = getString(R.string.server_url)
                + "customers/readCustomer/" + customer.getLoginId();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                try {

                    JSONArray jsonArray = new JSONArray(Response);

                    // An empty array means the login id is unknown. The loop below then runs zero
                    // times, so this branch is the only outcome.
                    if (jsonArray.length() == 0) {

                        try {
                            Toast.makeText(MainActivity.this, R.string.user_does_not_exist, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            //Unknown Error
                        }


                        l3.setVisibility(View.INVISIBLE);
                        l2.setVisibility(View.VISIBLE);
                        languageSelectorLayout.setVisibility(View.VISIBLE);
                        l1.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.GONE);

                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // The stored password must equal the server's loginpass exactly, since
                        // String.equals is case-sensitive.
                        if(jsonObject.getString("loginpass").equals(customer.getLoginPass())) {

                            Customer loggedCustomer = new Customer();
                            loggedCustomer.setLoginId(jsonObject.getString("loginid"));
                            loggedCustomer.setName(jsonObject.getString("name"));
                            // getLong, getInt, getDouble and getBoolean throw JSONException when a
                            // field is missing or of the wrong type. That lands in the outer catch
                            // and is handled like a network failure, including a retry.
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

                            // The login only completes with fine location permission. Otherwise
                            // the permission is requested with code 1, and a grant reruns
                            // selectInitialLayout, which fetches the record again.
                            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {

                                // You can use the API that requires the permission.
                                try {

                                    // The session is reloaded first so that its language survives
                                    // while the login fields are overwritten. Once saved, the next
                                    // launch skips the choices and goes through navigateToLayout.
                                    language = new LanguageSettings();
                                    SessionStore sessionStore = new SessionStore(MainActivity.this);
                                    language = sessionStore.loadSession();

                                    language.setLoginStatus("logged");
                                    language.setUserType("Customer");
                                    language.setLoginId(loggedCustomer.getLoginId());
                                    language.setLoginPass(loggedCustomer.getLoginPass());

                                    sessionStore.saveSession(language);

                                } catch (Exception e) {

                                    //Code to handle errors with local storage

                                    try {
                                        Toast.makeText(MainActivity.this, R.string.shared_preferences_error, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e2) {
                                        //Unknown Error
                                    }
                                }

                                // Reached even when saving the session failed, so the user is
                                // logged in for this run but will see the choices again on the
                                // next launch.
                                Intent in = new Intent(MainActivity.this, CustomerNavigation.class).putExtra("LoggedCustomer", loggedCustomer);
                                startActivity(in);

                                try {
                                    Toast.makeText(MainActivity.this, R.string.logged_in, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    //Unknown Error
                                }

                            } else {

                                // You can directly ask for the permission.
                                ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                                        1);

                            }

                            progressBar.setVisibility(View.GONE);

                        } else {

                            //Wrong Pass

                            try {
                                Toast.makeText(MainActivity.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                //Unknown Error
                            }

                            l3.setVisibility(View.INVISIBLE);
                            l2.setVisibility(View.VISIBLE);

                            languageSelectorLayout.setVisibility(View.VISIBLE);
                            l1.setVisibility(View.INVISIBLE);

                            progressBar.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {

                    // Failure to parse or read the response. With retry at 0 the first failure
                    // sets 1 and reloads, the second sets 2 and reloads, and the third shows l3
                    // with its retry button.
                    if (retry < 2) {
                        retry++;
                        selectInitialLayout();
                    } else {

                        try {
                            Toast.makeText(MainActivity.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {
                            //Unknown Error
                        }

                        l3.setVisibility(View.VISIBLE);
                        languageSelectorLayout.setVisibility(View.VISIBLE);
                        l2.setVisibility(View.INVISIBLE);
                        l1.setVisibility(View.INVISIBLE);

                        progressBar.setVisibility(View.GONE);
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // A non-empty login id is treated as a network failure and retried. An empty id
                // cannot match a record, so the invalid-credentials message and the choices are
                // shown instead.
                if (!customer.getLoginId().isEmpty()){

                    if (retry < 2) {
                        retry++;
                        selectInitialLayout();
                        // Returning here skips the final hide of l1 and the progress bar, leaving
                        // the loading state that selectInitialLayout just set.
                        return;
                    } else {

                        try {
                            Toast.makeText(MainActivity.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {
                            //Unknown Error
                        }

                        l3.setVisibility(View.VISIBLE);
                        l2.setVisibility(View.INVISIBLE);

                    }

                } else {

                    try {
                        Toast.makeText(MainActivity.this, R.string.invalid_credentials, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        //Unknown Error
                    }

                    l3.setVisibility(View.INVISIBLE);
                    l2.setVisibility(View.VISIBLE);

                    languageSelectorLayout.setVisibility(View.VISIBLE);

                }

                // Runs on both give-up paths to clear the loading view.
                l1.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Volley delivers the listener callbacks on the main thread by default, which is why they
        // can change views directly.
        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Follows the same steps as readCustomer for vendor records. It adds network and trying-again
     * toasts to both failure paths, and it passes a second extra to VendorNavigation.
     */
    private void readVendor(final Vendor vendor){

        String url = getString(R.string.server_url)
                + "vendors/readVendor/" + vendor.getLoginId();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {

                try {

                    JSONArray jsonArray = new JSONArray(Response);

                    // As in readCustomer, an empty array skips the loop, but here
                    // languageSelectorLayout's visibility is left unchanged.
                    if (jsonArray.length() == 0) {

                        try {
                            Toast.makeText(MainActivity.this, R.string.user_does_not_exist, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            //Unknown Error
                        }

                        l3.setVisibility(View.INVISIBLE);
                        l2.setVisibility(View.VISIBLE);

                        l1.setVisibility(View.INVISIBLE);

                        progressBar.setVisibility(View.GONE);

                    }

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);

                        if(obj.getString("loginpass").equals(vendor.getLoginPass())) {

                            Vendor l = new Vendor();
                            Customer c = new Customer();

                            l.setName(obj.getString("name"));
                            l.setContact(obj.getLong("contact"));
                            l.setAddress(obj.getString("address"));
                            l.setLatitude(obj.getDouble("latitude"));
                            l.setLongitude(obj.getDouble("longitude"));
                            l.setAvailable(obj.getBoolean("available"));
                            l.setLoginId(obj.getString("loginid"));
                            l.setLoginPass(obj.getString("loginpass"));
                            l.setVendorId(obj.getInt("vendorid"));
                            l.setPin(obj.getInt("pin"));
                            l.setLoginType(obj.getString("logintype"));

                            // The customerids JSON array is copied element by element into an int
                            // array of the same length; an empty JSON array gives an empty int
                            // array.
                            int[] intBuffer = new int[obj.getJSONArray("customerids").length()];

                            for (int j = 0; j < intBuffer.length; j++) {
                                intBuffer[j] = obj.getJSONArray("customerids").getInt(j);
                            }

                            l.setCustomerIds(intBuffer);
                            l.setCenterLatitude(obj.getDouble("centerLatitude"));
                            l.setCenterLongitude(obj.getDouble("centerLongitude"));
                            l.setDistanceFromCenter(obj.getDouble("distanceFromCenter"));
                            l.setPrice(obj.getDouble("price"));
                            l.setUserActive(obj.getBoolean("userActive"));

                            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {

                                // You can use the API that requires the permission.
                                try {

                                    language = new LanguageSettings();
                                    SessionStore sessionStore = new SessionStore(MainActivity.this);
                                    language = sessionStore.loadSession();

                                    language.setLoginStatus("logged");
                                    language.setUserType("Vendor");
                                    language.setLoginId(l.getLoginId());
                                    language.setLoginPass(l.getLoginPass());

                                    sessionStore.saveSession(language);

                                } catch (Exception e) {

                                    //Code to handle errors with local storage

                                    try {
                                        Toast.makeText(MainActivity.this, R.string.some_error_has_occurred, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e2) {
                                        //Unknown Error
                                    }

                                }

                                Intent in = new Intent(MainActivity.this, VendorNavigation.class).putExtra("LoggedVendor", l);

                                // VendorNavigation receives, under NavigatedVendor, a Customer
                                // whose only field set here is a customer id of 0.
                                c.setCustomerId(0);
                                in.putExtra("NavigatedVendor", c);

                                startActivity(in);

                                try {
                                    Toast.makeText(MainActivity.this, R.string.logged_in, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    //Unknown Error
                                }

                            } else {

                                // You can directly ask for the permission.
                                ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                                        1);

                            }

                            progressBar.setVisibility(View.GONE);

                        } else {

                            //Wrong Pass

                            try {
                                Toast.makeText(MainActivity.this, R.string.login_again, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                //Unknown Error
                            }

                            l3.setVisibility(View.INVISIBLE);
                            l2.setVisibility(View.VISIBLE);

                            languageSelectorLayout.setVisibility(View.VISIBLE);
                            l1.setVisibility(View.INVISIBLE);

                            progressBar.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {

                    // Shown on every parse failure, before the retry decision, so a retried
                    // attempt shows both this toast and the trying-again toast.
                    try {
                        Toast.makeText(MainActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    } catch (Exception e2) {
                        //Unknown Error
                    }

                    if (retry < 2) {
                        retry++;

                        try {
                            Toast.makeText(MainActivity.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                        } catch (Exception e3) {
                            //Unknown Error
                        }

                        selectInitialLayout();

                    } else {

                        try {
                            Toast.makeText(MainActivity.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                        } catch (Exception e4) {
                            //Unknown Error
                        }


                        l3.setVisibility(View.VISIBLE);
                        l2.setVisibility(View.INVISIBLE);

                        languageSelectorLayout.setVisibility(View.VISIBLE);
                        l1.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Same split as in readCustomer: a non-empty id is retried up to the retry limit,
                // and an empty id is reported as invalid credentials.
                if (!vendor.getLoginId().isEmpty()){

                    try {
                        Toast.makeText(MainActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        //Unknown Error
                    }

                    if (retry < 2) {
                        retry++;

                        try {
                            Toast.makeText(MainActivity.this, R.string.trying_again, Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {
                            //Unknown Error
                        }

                        selectInitialLayout();
                        return;

                    } else {

                        try {
                            Toast.makeText(MainActivity.this, R.string.check_network_or_try_again_later, Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {
                            //Unknown Error
                        }

                        l3.setVisibility(View.VISIBLE);
                        languageSelectorLayout.setVisibility(View.VISIBLE);
                        l2.setVisibility(View.INVISIBLE);
                    }

                } else {

                    try {
                        Toast.makeText(MainActivity.this, R.string.invalid_credentials, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        //Unknown Error
                    }

                    l2.setVisibility(View.VISIBLE);

                    languageSelectorLayout.setVisibility(View.VISIBLE);
                }

                l1.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);

            }
        });

        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Both login screens are opened with EXIT false. That is the extra onCreate checks, and a true
     * value there ends the process.
     */
    private void openLogin(){
        Intent in = new Intent(MainActivity.this, LoginWithGoogle.class);
        in.putExtra("EXIT", false);
        startActivity(in);
    }
    private void openLoginMail(){
        Intent in = new Intent(MainActivity.this, LoginWithMail.class);
        in.putExtra("EXIT", false);
        startActivity(in);
    }

    /**
     * "nil" marks a logged-out session. Any other status is treated as logged in and checked again
     * against the server before moving on.
     */
    private void isLoggedIn() {

        if (language.getLoginStatus().equals("nil")) {
            l1.setVisibility(View.INVISIBLE);
            l2.setVisibility(View.VISIBLE);
            l3.setVisibility(View.INVISIBLE);
            languageSelectorLayout.setVisibility(View.VISIBLE);
        } else {
            navigateToLayout(language);
        }

    }

    /**
     * The first press shows a hint and sets backPressedOnce. A second press within 2000 ms kills
     * the process; after that the flag has been cleared and the cycle starts over.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {

            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            super.onDestroy();
        }

        this.backPressedOnce = true;
        try {
            Toast.makeText(MainActivity.this, R.string.click_back_again, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            //Unknown Error
        }

        // new Handler() binds to the calling thread's looper, the main thread here, so the reset
        // runs on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;

            }
        }, 2000);

    }

    /**
     * Only request code 1 with a grant reruns the login check. A denial or empty result leaves the
     * current layout and progress bar as they are.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The stored login asks for the location permission with code 1; once it is granted, the login goes on
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectInitialLayout();
        }
    }

    /**
     * The locale is applied before setContentView so that the inflated layout and later getString
     * calls use the saved language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing null is allowed because navigate never reads the key when button is false.
        String language = navigate(null, false);

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_common_main);

        // An intent carrying EXIT true is used only to end the app: the task moves to the back and
        // the process exits before any view is wired.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            moveTaskToBack(true);
            int id = android.os.Process.myPid();
            android.os.Process.killProcess(id);
            System.exit(1);
            return;
        }

        l1 = (LinearLayout) findViewById(R.id.layout1);
        l2 = (LinearLayout) findViewById(R.id.layout2);
        l3 = (LinearLayout) findViewById(R.id.layout3);

        languageSelectorLayout = (LinearLayout) findViewById(R.id.languageSelectorLayout);
        languageButton = (TextView)findViewById(R.id.textView);

        button9 = (Button) findViewById(R.id.button9);

        googleLoginButton = (Button) findViewById(R.id.button2);
        mailLoginButton = (Button) findViewById(R.id.button3);
        progressBar = (ProgressBar) findViewById(R.id.progressBar12);
        // selectInitialLayout sets these layouts again right after, so the visible state after
        // onCreate comes from there.
        l2.setVisibility(View.INVISIBLE);
        l3.setVisibility(View.INVISIBLE);
        selectInitialLayout();

        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });

        mailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginMail();
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual retry resets the counter, so it gets two more automatic reloads before
                // l3 returns.
                retry = 0;
                selectInitialLayout();
            }
        });

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current text is used as the language label. navigate saves it and
                // restarts this activity to apply it.
                navigate(languageButton.getText().toString(), true);
            }
        });

    }

}
