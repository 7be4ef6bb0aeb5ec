/*
 * Last vendor sign-up step: takes the vendor passed as SignUpVendor, shows its login id read-only
 * and asks for the password twice. When both match, the password is stored on the vendor, a GET
 * fetches the last added vendor to derive a new vendor id and a random four-digit pin, and only
 * then a POST creates the account. Both outcomes of the create POST go to MainActivity, while
 * earlier failures show a toast and stay here. The progress bar is shown on the continue click and
 * every path that ends the flow hides it.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.CommonScreens.PrivacyPolicy;
import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Vendor;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorSignUp4 extends AppCompatActivity {
    Vendor vendor = new Vendor();
    private Button continueButton;
    private EditText passwordInput;
    private EditText retypePasswordInput;
    private ProgressBar progressBar;
    /**
     * The activity itself, kept for building intents inside anonymous listeners where this means
     * the listener.
     */
    Context context=this;
    private void openPrivacyPolicy(){
        Intent privacyPolicyActivity = new Intent(VendorSignUp4.this, PrivacyPolicy.class);
        startActivity(privacyPolicyActivity);
    }
    /**
     * Chains two requests: createVendor is only called from this response handler, so creation
     * never starts before an id and pin exist.
     */
    public void assignVendorIdAndPin(Vendor vendor){

        // 0 = GET
        StringRequest lastVendorRequest = new StringRequest(Request.Method.GET, getString(R.string.server_url) + "vendors/findLastAddedVendor/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("Inside vendor response");
                    JSONArray vendorsArray = new JSONArray(response);
                    // optJSONObject returns null instead of throwing when index 0 is missing,
                    // which selects the zero case below.
                    JSONObject lastVendorObject = vendorsArray.optJSONObject(0);
                    // With no vendor yet, the id is made as if the last one were 0
                    int storeId = lastVendorObject == null ? 0 : lastVendorObject.getInt("vendorid");
                    Random rn = new SecureRandom();
                    // range is 90, so nextInt gives 0 to 89 and the suffix 10 to 99, always two
                    // digits, which keeps the next signup's division by 100 removing exactly this
                    // suffix.
                    int range = 99 - 10 + 1;
                    int randomStoreNumber1 =  rn.nextInt(range) + 10;
                    System.out.println("Random number 1:"+randomStoreNumber1);
                    // range2 is 9000, giving a pin from 1000 to 9999.
                    int range2 = 9999 - 1000 + 1;
                    int randomStoreNumber2 =  rn.nextInt(range2) + 1000;
                    // New id: the last vendor id without its two random digits, plus one, followed by two random digits
                    String newStoreIdToString=Integer.toString(storeId / 100);
                    storeId=Integer.parseInt(newStoreIdToString);
                    storeId+=1;
                    newStoreIdToString=Integer.toString(storeId);
                    newStoreIdToString+=randomStoreNumber1;
                    // Example: last id 4512 gives 45, then 46, then with suffix 73 the string 4673
                    // and id 4673; with no vendors, 0 becomes 1 and e.g. 137. If the joined string
                    // exceeds Integer.MAX_VALUE, parseInt throws into the catch below.
                    storeId=Integer.parseInt(newStoreIdToString);
                    System.out.println("New Vendor ID "+storeId+" Created");
                    vendor.setVendorId(storeId);
                    vendor.setPin(randomStoreNumber2);
                    vendor.setLoginType("mail");
                    try {
                        Toast.makeText(VendorSignUp4.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
                    }catch (Exception ex){

                    }
                    // Runs only after id, pin and login type are set on the vendor.
                    createVendor(vendor);
                }catch (Exception ex){
                    // A non-array body or a last vendor without an integer vendorid is reported as
                    // a network problem.
                    try {
                        Toast.makeText(VendorSignUp4.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                    progressBar.setVisibility(View.GONE);
                }

            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Toast.makeText(VendorSignUp4.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                }catch (Exception e){

                }
                progressBar.setVisibility(View.GONE);
            }
        });
        app.maps.AppRequestQueue.get(VendorSignUp4.this).add(lastVendorRequest);
    }

    /**
     * Posts every vendor field as form parameters, each turned into a string by concatenation.
     */
    public void createVendor(Vendor vendor){
        // 1 = POST
        StringRequest createVendorRequest=new StringRequest(Request.Method.POST, getString(R.string.server_url) + "vendors/createVendor",  new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    Toast.makeText(VendorSignUp4.this, R.string.vendor_sign_up_successful, Toast.LENGTH_SHORT).show();
                }catch (Exception e){

                }
                // Uses the stored context because this inside the listener is not the activity.
                Intent mainActivity=new Intent(context,MainActivity.class);
                startActivity(mainActivity);
            }
        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Sign Up Error", error.toString());
                progressBar.setVisibility(View.GONE);
                try {
                    Toast.makeText(VendorSignUp4.this, R.string.could_not_sign_up, Toast.LENGTH_SHORT).show();
                }catch (Exception e){

                }
                // Failure also leaves the sign-up flow for MainActivity, after logging the Volley
                // error.
                Intent mainActivity=new Intent(context,MainActivity.class);
                startActivity(mainActivity);
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap<>();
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
                // Fixed values: every new vendor starts unavailable and active.
                params.put("available","false");
                params.put("centerLatitude",""+vendor.getCenterLatitude());
                params.put("centerLongitude",""+vendor.getCenterLongitude());
                params.put("distanceFromCenter",""+vendor.getDistanceFromCenter());
                params.put("price",""+vendor.getPrice());
                params.put("userActive","true");
                return params;
            }
        };
        app.maps.AppRequestQueue.get(VendorSignUp4.this).add(createVendorRequest);
    }

    /**
     * Checks run in order: empty password, empty retype, then equality; each failing branch hides
     * the progress bar, while a match leaves it shown for the request listeners to hide.
     */
    public void validateAndSubmit(){
        // Looked up on every call rather than once in onCreate.
        passwordInput= (EditText) findViewById(R.id.editText9);
        retypePasswordInput= (EditText) findViewById(R.id.editText14);
        if(passwordInput.getText().toString().equals("")){
            try {
                Toast.makeText(VendorSignUp4.this, R.string.enter_password_to_continue, Toast.LENGTH_SHORT).show();
            }catch (Exception e){

            }
            progressBar.setVisibility(View.GONE);
        }else if(retypePasswordInput.getText().toString().equals("")){
            try {
                Toast.makeText(VendorSignUp4.this, R.string.retype_password, Toast.LENGTH_SHORT).show();
            }catch (Exception e){

            }
            progressBar.setVisibility(View.GONE);
        }else if(passwordInput.getText().toString().equals(retypePasswordInput.getText().toString())){
            if(passwordInput.getText().toString().equals(retypePasswordInput.getText().toString())){
                // Kept on the vendor and later sent as loginpass.
                vendor.setLoginPass(passwordInput.getText().toString());
                try {
                    // This catch only covers exceptions raised while building or queuing the
                    // request; request failures arrive through the listeners.
                    assignVendorIdAndPin(vendor);
                }catch (Exception ex){
                    ex.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }else{
            try {
                Toast.makeText(VendorSignUp4.this, R.string.password_not_matching, Toast.LENGTH_SHORT).show();
            }catch (Exception e){

            }
            progressBar.setVisibility(View.GONE);

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_sign_up_4);
        vendor= (Vendor)  getIntent().getSerializableExtra("SignUpVendor");
        EditText et= (EditText) findViewById(R.id.textView9);
        // Shows the login id the earlier steps collected, not editable.
        et.setText(vendor.getLoginId());
        et.setEnabled(false);
        continueButton=(Button)findViewById(R.id.button4);

        progressBar=(ProgressBar) findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before validation starts; validateAndSubmit hides it on every path that
                // does not send a request.
                progressBar.setVisibility(View.VISIBLE);
                validateAndSubmit();
            }
        });

        TextView privacyPolicyTextView = (TextView)findViewById(R.id.privacyPolicy);
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
            }
        });
        TextView titleAppBar=(TextView) findViewById(R.id.textView54);
        titleAppBar.setText(R.string.title_vendor_sign_up);
        RelativeLayout backArrowLayout=(RelativeLayout) findViewById(R.id.backButtonLayout);
        RelativeLayout refreshLayout=(RelativeLayout) findViewById(R.id.refreshButtonLayout);
        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This screen has nothing to reload.
        refreshLayout.setVisibility(View.GONE);
    }
}
