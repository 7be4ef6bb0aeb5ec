/*
 * Final sign-up step: the customer sets a password, and the account is then created through two
 * chained requests. validatePassword checks both fields and stores the password in the Customer.
 * generateCustomerId fetches the most recently added customer and derives a new numeric id from it
 * plus two random digits. Only then does it call createCustomer, which posts every Customer field
 * as form data. The progress bar is shown on the button press and hidden on every exit path; both
 * outcomes of the create request return to MainActivity.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.Context;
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

import models.Customer;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.CommonScreens.PrivacyPolicy;
import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

public class CustomerSignUp4 extends AppCompatActivity {

    private Button signUpButton ;
    private EditText passwordField ;
    private EditText retypePasswordField  ;
    private ProgressBar progressBar ;
    /**
     * Kept so the anonymous listeners can start activities; it refers to the activity itself.
     */
    Context context = this ;

    Customer customer = new Customer();

    private void openPrivacyPolicy(){
        Intent intent = new Intent(this, PrivacyPolicy.class) ;
        startActivity(intent);

    }

    /**
     * The response is read as a JSON array whose first element is the latest customer; an empty
     * array means no customers exist yet.
     */
    public void generateCustomerId(Customer customer)
    {
        String url = getString(R.string.server_url) + "customers/findLastAddedCustomer/";

        // Method 0 is a GET request
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    System.out.println("Inside Customer Response 1");
                    JSONArray customers = new JSONArray(response) ;

                    // Only customerid of element 0 is read, and any further elements are ignored.
                    int lastAddedCustomerId = customers.length() == 0 ? 0 : customers.getJSONObject(0).getInt("customerid");
                    System.out.println("Last Added Customer ID: "+lastAddedCustomerId);

                    Random random = new Random() ;
                    // nextInt(90) gives 0 to 89, so this is always two digits, 10 to 99. That
                    // keeps the division by 100 below stripping exactly these digits when the next
                    // id is made.
                    int generateRandomInt = (random.nextInt(90) + 10);
                    System.out.println("2 digit random number "+generateRandomInt);

                    // New ID: the last ID without its two random digits, plus one, followed by the two random digits
                    String lastAddedCustomerId4Digits = Integer.toString(lastAddedCustomerId / 100);
                    System.out.println("last Added Customer ID: "+ lastAddedCustomerId + " After Substring "+lastAddedCustomerId4Digits);

                    // Example: a last id of 123457 gives 1234, then 1235; with random 42 the new
                    // id is 123542. With no customers, 0 gives 0, then 1, so for example 142.
                    int incrementedCustomerId = Integer.parseInt(lastAddedCustomerId4Digits) + 1 ;
                    System.out.println("Incremented ID: "+incrementedCustomerId);

                    // Joining the decimal text appends the two digits, the same as incremented
                    // times 100 plus the random number. parseInt throws once the result passes
                    // Integer.MAX_VALUE, and the catch below then reports a network error.
                    int newCustomerId = Integer.parseInt(Integer.toString(incrementedCustomerId)+generateRandomInt) ;
                    System.out.println("New Customer ID "+newCustomerId+" Created");

                    // The login type is set to mail just before creation, together with the new
                    // id.
                    customer.setCustomerId(newCustomerId);
                    customer.setLoginType("mail");
                    try{Toast.makeText(CustomerSignUp4.this, R.string.please_wait, Toast.LENGTH_SHORT).show();}catch (Exception e){}
                    // Creation starts only after the id is known, so the two requests never
                    // overlap.
                    createCustomer(customer);
                }catch (Exception e){
                    try{Toast.makeText(CustomerSignUp4.this, R.string.check_network, Toast.LENGTH_SHORT).show();}catch (Exception e1){}
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{Toast.makeText(CustomerSignUp4.this, R.string.check_network, Toast.LENGTH_SHORT).show();}catch (Exception e){}
                progressBar.setVisibility(View.GONE);
            }
        });

        app.maps.AppRequestQueue.get(this).add(stringRequest);
    }

    /**
     * Every value is turned to text by appending an empty string, so each field is sent as a
     * string form parameter.
     */
    public void createCustomer(Customer customer)
    {

        String url = getString(R.string.server_url) + "customers/createCustomer";

        // Method 1 is a POST request
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try{Toast.makeText(CustomerSignUp4.this, R.string.customer_sign_up_successful, Toast.LENGTH_SHORT).show();}catch (Exception e){}
                Intent intent2 = new Intent(context, MainActivity.class);
                startActivity(intent2) ;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                try{Toast.makeText(CustomerSignUp4.this, R.string.could_not_sign_up, Toast.LENGTH_SHORT).show();}catch (Exception e){}
                // A failed sign-up still moves to MainActivity, after the error toast.
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("name", customer.getName()+"");
                params.put("contact", customer.getContact()+"");
                params.put("address",  customer.getAddress()+"");
                params.put("customerid", customer.getCustomerId()+"");
                params.put("vendorid",customer.getVendorId()+"");
                params.put("loginid",customer.getLoginId()+"");
                params.put("loginpass",customer.getLoginPass()+"");
                params.put("logintype",customer.getLoginType()+"");
                params.put("latitude",customer.getLatitude()+"");
                params.put("longitude", customer.getLongitude()+"");
                // Fields not collected during sign-up are sent as fixed values.
                params.put("completeAddress","NA");
                params.put("floor",customer.getFloor()+"");
                params.put("landmark", "NA");
                params.put("userActive", "true");
                return params;
            }
        };

        app.maps.AppRequestQueue.get(this).add(stringRequest);

    }

    /**
     * Runs after the click handler has shown the progress bar, so every rejecting branch must hide
     * it again.
     */
    public void validatePassword(){
        passwordField = (EditText) findViewById(R.id.editText9) ;
        retypePasswordField = (EditText) findViewById(R.id.editText14) ;

        if (passwordField.getText().toString().equals("")) {
            try{Toast.makeText(this, R.string.enter_password_to_continue, Toast.LENGTH_SHORT).show();}catch (Exception e){}
            progressBar.setVisibility(View.GONE);
        } else if (retypePasswordField.getText().toString().equals("")) {
            try{Toast.makeText(this, R.string.retype_password, Toast.LENGTH_SHORT).show();}catch (Exception e){}
            progressBar.setVisibility(View.GONE);
        }
        else if(passwordField.getText().toString().equals(retypePasswordField.getText().toString())){
            if(passwordField.getText().toString().equals(retypePasswordField.getText().toString())){
                customer.setLoginPass(passwordField.getText().toString());
                try {
                    // Only exceptions thrown while building or queueing the request land here.
                    // Network and parse failures are handled in the listeners instead.
                    generateCustomerId(customer);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
        else{
            try{Toast.makeText(this, R.string.password_not_matching, Toast.LENGTH_SHORT).show();}catch (Exception e){}
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_sign_up_4);

        Intent intent = getIntent();
        // Carries the name, login id, contact and address from the earlier steps. The disabled
        // field below only displays the login id.
        customer = (Customer) intent.getSerializableExtra("SignUpCustomer") ;

        EditText contactField = (EditText) findViewById(R.id.textView9) ;
        contactField.setText(customer.getLoginId());
        contactField.setEnabled(false);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2) ;
        progressBar.setVisibility(View.GONE);

        signUpButton = (Button) findViewById(R.id.button4) ;
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                validatePassword();
            }
        });

        TextView privacyPolicy = (TextView) findViewById(R.id.privacyPolicy) ;
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });

        TextView title = (TextView) findViewById(R.id.textView54) ;
        title.setText(R.string.title_customer_sign_up);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backButtonLayout) ;
        RelativeLayout refreshLayout = (RelativeLayout) findViewById(R.id.refreshButtonLayout) ;

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setVisibility(View.GONE);

    }
}
