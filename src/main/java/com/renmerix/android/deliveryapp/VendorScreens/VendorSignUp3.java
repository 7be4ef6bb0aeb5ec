/*
 * Vendor sign-up step that checks a typed code against the email code carried in the otp intent
 * extra and, on a match, forwards the vendor to VendorSignUp4. Resend makes a fresh pair of
 * five-digit codes and POSTs the email one, with the vendor's login id, to the server's mail
 * endpoint. Only when that POST succeeds is otpHolder updated, so verification always compares
 * against the last code the server accepted. Back finishes the activity and the refresh button is
 * hidden.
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

import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Otp;
import models.Vendor;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class VendorSignUp3 extends AppCompatActivity {
    Vendor vendor = new Vendor();
    /**
     * Holds the code typed input is compared with; replaced from the intent in onCreate and
     * updated only after a resend succeeds.
     */
    Otp otpHolder = new Otp();
    private Button resendOtpButton;
    private Button verifyOtpButton;
    private EditText otpInput;
    private ProgressBar progressBar;
    /**
     * Shows the progress bar and queues the POST; whichever listener runs hides the bar again.
     */
    private void sendOtp(Vendor vendor,Otp otp){
        progressBar.setVisibility(View.VISIBLE);
        try {
            Toast.makeText(VendorSignUp3.this, R.string.sending_otp_to_mail, Toast.LENGTH_SHORT).show();
        }catch (Exception ex){

        }
        // 1 = POST
        StringRequest otpRequest=new StringRequest(Request.Method.POST, getString(R.string.server_url) + "mails/generateOTP", new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    Toast.makeText(VendorSignUp3.this, R.string.otp_sent_to_mail, Toast.LENGTH_SHORT).show();
                }catch (Exception ex){

                }
                // Adopting the new code only on success means a failed resend leaves the earlier
                // code valid.
                otpHolder.setEmailOtp(otp.getEmailOtp());
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Toast.makeText(VendorSignUp3.this, R.string.could_not_send_otp_to_mail, Toast.LENGTH_SHORT).show();
                }catch (Exception ex){

                }
                progressBar.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                // Sent as form fields of the POST body; address carries the vendor's login id.
                Map<String,String> params=new HashMap<>();
                params.put("otp",otp.getEmailOtp());
                params.put("address",""+vendor.getLoginId());
                return params;
            }
        };
        app.maps.AppRequestQueue.get(VendorSignUp3.this).add(otpRequest);
    }

    /**
     * Compares the raw text, without trimming, against the email code only; empty input just shows
     * a prompt.
     */
    private void verifyOtp(){
        if(otpInput.getText().toString().equals("")){
            // Empty ediText handling
            try {
                Toast.makeText(VendorSignUp3.this, R.string.enter_both_otp, Toast.LENGTH_SHORT).show();
            }catch (Exception ex){

            }
        }
        else if(otpInput.getText().toString().equals(otpHolder.getEmailOtp())){
            // OTP verified
            try {
                Toast.makeText(VendorSignUp3.this, R.string.verified, Toast.LENGTH_SHORT).show();
            }catch (Exception ex){

            }
            // Forwards the same Vendor under SignUpVendor, the key VendorSignUp4 reads; this
            // activity is not finished, so back returns here.
            Intent vendorSignUp4=new Intent(getApplicationContext(),VendorSignUp4.class);
            vendorSignUp4.putExtra("SignUpVendor",vendor);
            startActivity(vendorSignUp4);
        }
        else if(!otpInput.getText().toString().equals(otpHolder.getEmailOtp())){
            // Incorrect OTP handling
            try {
                Toast.makeText(VendorSignUp3.this, R.string.incorrect_otp, Toast.LENGTH_SHORT).show();
            }catch (Exception ex){

            }
        }
        else if(!otpInput.getText().toString().equals(otpHolder.getEmailOtp())){
            if(otpInput.getText().toString().equals(otpHolder.getEmailOtp()))
                try {
                    Toast.makeText(VendorSignUp3.this, R.string.incorrect_otp_from_message, Toast.LENGTH_SHORT).show();
                }catch (Exception ex){

                }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_sign_up_3);
        vendor= (Vendor)  getIntent().getSerializableExtra("SignUpVendor");
        // Its email code is what verification uses until a resend succeeds.
        otpHolder= (Otp)  getIntent().getSerializableExtra("otp");
        resendOtpButton=(Button) findViewById(R.id.button1);
        verifyOtpButton=(Button) findViewById(R.id.button);
        otpInput=(EditText) findViewById(R.id.editText3);

        progressBar=(ProgressBar) findViewById(R.id.progressBar16);
        progressBar.setVisibility(View.GONE);

        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              verifyOtp();
            }
        });

        resendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             Otp otp = new Otp();
             // nextInt(90000) gives 0 to 89999, plus 10000 gives 10000 to 99999, so always five
             // digits; e.g. 4321 becomes 14321.
             otp.setEmailOtp("" + (new SecureRandom().nextInt(90000) + 10000));
             // Generated alongside, but sendOtp posts and stores only the email code.
             otp.setMessageOtp(""+(new SecureRandom().nextInt(90000) + 10000));
             sendOtp(vendor,otp);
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
