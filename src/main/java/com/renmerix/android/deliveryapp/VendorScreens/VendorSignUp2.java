/*
 * Second step of vendor sign-up: it collects the vendor's name for the login id passed from step
 * one and emails a one-time code. onCreate reads the Vendor from the "SignUpVendor" extra and
 * shows its login id in a disabled field. Submit fills the remaining vendor fields and generates a
 * five-digit code. It then POSTs the code and address to the mail endpoint. On success both the
 * vendor and the Otp go to VendorSignUp3 as intent extras.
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
import com.renmerix.android.deliveryapp.R;

import models.Otp;
import models.Vendor;
import app.maps.AppRequestQueue;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class VendorSignUp2 extends AppCompatActivity {

    private Button submitButton;
    private EditText loginidField;
    private ProgressBar progressBar;

    /**
     * Overwritten in onCreate by the Vendor from the intent. All later edits go to that object.
     */
    Vendor vendor = new Vendor();
    Otp otp = new Otp();

    //Mail the generated One Time Password to the vendor
    private void sendOtp(Vendor vendor, Otp otp) {
        try {
            Toast.makeText(this, R.string.sending_otp_to_mail, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
        final String restfulUrl = getString(R.string.server_url) + "mails/generateOTP";
        final StringRequest request = new StringRequest(Request.Method.POST, restfulUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Toast.makeText(VendorSignUp2.this, R.string.otp_sent_to_mail, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                        progressBar.setVisibility(View.GONE);
                        //Take the vendor to the  signup page
                        final Intent intent = new Intent(getApplicationContext(), VendorSignUp3.class).putExtra("SignUpVendor",  vendor).putExtra("otp", otp);
                        startActivity(intent);
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Toast.makeText(VendorSignUp2.this, R.string.could_not_send_otp_to_mail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String,String> getParams(){
                final Map<String,String> params = new HashMap<>();
                params.put("otp", otp.getEmailOtp());
                params.put("address", vendor.getLoginId() + "");
                return params;
            }
        };
        AppRequestQueue.get(this).add(request);
    }

    public void onSubmitClicked() {
        final EditText nameField = findViewById(R.id.editText);
        // The login field is disabled and pre-filled, so in practice only an empty name trips this
        // check.
        if (nameField.getText().toString().equals("") || loginidField.getText().toString().equals("")) {
            try {
                Toast.makeText(this, R.string.ensure_no_fields_are_blank, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
        else {
            //Set the details in the vendor
            vendor.setName(nameField.getText().toString());
            // This screen collects only name and login id, so contact is set to 0 and address to
            // "NA".
            vendor.setContact(Long.parseLong("0"));
            vendor.setLoginId(loginidField.getText().toString());
            vendor.setAddress("NA");
            //Send OTP to the vendor's mail
            progressBar.setVisibility(View.VISIBLE);
            // nextInt(90000) returns 0 to 89999, so the code ranges from 10000 to 99999 and always
            // has five digits. For example, a draw of 2345 gives 12345.
            final int number = 10000 + new SecureRandom().nextInt(90000);
            otp.setEmailOtp("" + number);
            sendOtp(vendor, otp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_sign_up_2);

        //Get the SignUpVendor from the previous Activity
        vendor = (Vendor) getIntent().getSerializableExtra("SignUpVendor");

        progressBar = findViewById(R.id.progressBar16);
        progressBar.setVisibility(View.GONE);

        //Initialize the views
        loginidField = findViewById(R.id.editText3);
        loginidField.setText(vendor.getLoginId());
        // Disabled so the login id checked in step one cannot be changed here.
        loginidField.setEnabled(false);
        submitButton = findViewById(R.id.button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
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

        refreshButtonLayout.setVisibility(View.GONE);
    }
}
