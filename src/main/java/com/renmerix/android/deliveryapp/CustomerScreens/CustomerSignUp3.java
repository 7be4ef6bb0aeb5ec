/*
 * Third sign-up step, where the customer types the emailed code. The expected code arrives in the
 * intent's Otp and is compared on the device in verifyOtp; a match forwards the Customer to
 * CustomerSignUp4. The resend button generates a new code and posts it to the same mail endpoint.
 * Only a successful response copies the new code into the otp field, so after a failed resend the
 * earlier code is still the one that verifies.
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

import models.Customer;
import models.Otp;
import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CustomerSignUp3 extends AppCompatActivity {

    private Button resendButton, verifyButton ;
    private EditText otpField ;
    private ProgressBar progressBar ;

    Customer customer = new Customer() ;
    /**
     * Holds the code that verifyOtp accepts. It is overwritten from the intent in onCreate and
     * again after each successful resend.
     */
    Otp otp = new Otp() ;

    /**
     * Here otp is the freshly generated code, not the field. The field changes only in the success
     * listener.
     */
    private void requestOtp(Customer customer, Otp otp){
        progressBar.setVisibility(View.VISIBLE);
        try{Toast.makeText(this, R.string.sending_otp_to_mail, Toast.LENGTH_SHORT).show();}catch (Exception e){}

        String url = getString(R.string.server_url) + "mails/generateOTP";

        // Method 1 is a POST request
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{Toast.makeText(CustomerSignUp3.this, R.string.otp_sent_to_mail, Toast.LENGTH_SHORT).show();}catch (Exception e){}
                // The left side is the activity's field and the right side is the parameter. This
                // copy is what makes the resent code the one that is accepted.
                CustomerSignUp3.this.otp.setEmailOtp(otp.getEmailOtp());
                // Progress Bar Visibility Gone
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{Toast.makeText(CustomerSignUp3.this, R.string.could_not_send_otp_to_mail, Toast.LENGTH_SHORT).show();}catch (Exception e){}
                progressBar.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("otp", otp.getEmailOtp());
                params.put("address", customer.getLoginId()+"");
                return params;
            }
        };

        app.maps.AppRequestQueue.get(this).add(stringRequest);

    }

    private void verifyOtp(){
        // Empty input is rejected before any comparison, with its own message.
        if(!otpField.getText().toString().equals("")){
            // Exact string match, so leading or trailing spaces in the typed code make it fail.
            if(otpField.getText().toString().equals(otp.getEmailOtp())){
                try{Toast.makeText(CustomerSignUp3.this, R.string.verified, Toast.LENGTH_SHORT).show();}catch (Exception e){}
                //Start the activity
                Intent intent = new Intent(getApplicationContext(), CustomerSignUp4.class).putExtra("SignUpCustomer",customer);
                startActivity(intent);
            }
            else if (!otpField.getText().toString().equals(otp.getEmailOtp())){
                try{Toast.makeText(CustomerSignUp3.this, R.string.incorrect_otp, Toast.LENGTH_SHORT).show();}catch (Exception e){}
            }
            else if(!otpField.getText().toString().equals(otp.getEmailOtp())){
                try{Toast.makeText(CustomerSignUp3.this, R.string.incorrect_otp_from_message, Toast.LENGTH_SHORT).show();}catch (Exception e){}
            }
        }
        else{
            try{Toast.makeText(CustomerSignUp3.this, R.string.enter_both_otp, Toast.LENGTH_SHORT).show();}catch (Exception e){}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_sign_up_3);

        Intent i = getIntent() ;
        customer = (Customer) i.getSerializableExtra("SignUpCustomer");
        // Must be present in the intent, since verifyOtp reads it on every press of the verify
        // button.
        otp = (Otp) getIntent().getSerializableExtra("otp");

        resendButton = (Button) findViewById(R.id.button1) ;
        verifyButton = (Button) findViewById(R.id.button) ;
        otpField = (EditText) findViewById(R.id.editText3) ;

        progressBar = (ProgressBar) findViewById(R.id.progressBar16) ;
        progressBar.setVisibility(View.GONE);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press makes a new five-digit email code in the same 10000 to 99999 range as
                // the previous screen.
                Otp otp1 = new Otp() ;
                otp1.setEmailOtp((new SecureRandom().nextInt(90000) + 10000) + "");
                otp1.setMessageOtp((new SecureRandom().nextInt(90000) + 10000) + "");
                requestOtp(customer,otp1);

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
