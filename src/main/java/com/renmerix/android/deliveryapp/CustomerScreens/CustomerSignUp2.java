/*
 * Second sign-up step. It takes the partly filled Customer passed in the intent and fills in the
 * entered name plus fixed contact and address values. It then generates a five-digit email code
 * and asks the server to mail it to the customer's login id. Only when the server accepts that
 * request does it move on to CustomerSignUp3, handing over both the Customer and the Otp that
 * holds the generated code, so the next screen can compare against it.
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

public class CustomerSignUp2 extends AppCompatActivity {

    private EditText contactField ;
    private Button nextButton ;
    private ProgressBar progressBar ;

    /**
     * Replaced in onCreate by the intent's SignUpCustomer. otp holds the code generated in
     * submitDetails.
     */
    Customer customer = new Customer() ;
    Otp otp = new Otp() ;

    /**
     * The parameters shadow the fields of the same names. getParams reads them when Volley builds
     * the request body, which happens after this method has returned.
     */
    private void requestOtp(Customer customer, Otp otp){

        try{Toast.makeText(this, R.string.sending_otp_to_mail, Toast.LENGTH_SHORT).show();}catch (Exception e){}
        String url = getString(R.string.server_url) + "mails/generateOTP";

        // Method 1 is a POST request
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{Toast.makeText(CustomerSignUp2.this, R.string.otp_sent_to_mail, Toast.LENGTH_SHORT).show();}catch (Exception e){}
                // Progress Bar Visibility Gone
                progressBar.setVisibility(View.GONE); // Request Completed
                // The Otp travels with the intent because the next screen checks the typed code
                // against it on the device.
                Intent intent = new Intent(getApplicationContext(), CustomerSignUp3.class).putExtra("SignUpCustomer",customer).putExtra("otp", otp);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{Toast.makeText(CustomerSignUp2.this, R.string.could_not_send_otp_to_mail, Toast.LENGTH_SHORT).show();}catch (Exception e){}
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

    public void submitDetails()
    {
        EditText nameField = (EditText) findViewById(R.id.editText) ;
        // The contact field is filled from the intent and disabled in onCreate, so this check
        // mainly guards the name.
        if(nameField.getText().toString().equals("") || contactField.getText().toString().equals("") )
        {
            try{Toast.makeText(this, R.string.ensure_no_fields_are_blank, Toast.LENGTH_SHORT).show();}catch (Exception e){}
        }
        else
        {
            customer.setName(nameField.getText().toString());
            // Contact is fixed at zero and address at NA on this screen. The contact field's text
            // becomes the login id instead.
            customer.setContact(Long.parseLong("0"));
            customer.setLoginId(contactField.getText().toString());
            customer.setAddress("NA");

            progressBar.setVisibility(View.VISIBLE);
            // nextInt(90000) yields 0 to 89999, so adding 10000 gives 10000 to 99999, which is
            // always five digits; for example, 3521 becomes 13521.
            otp.setEmailOtp((new SecureRandom().nextInt(90000) + 10000)+"");

            requestOtp(customer, otp);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_sign_up_2);

        Intent i = getIntent() ;
        // Reads the Customer from the previous step. The contact field below shows its login id
        // and cannot be edited.
        customer = (Customer) i.getSerializableExtra("SignUpCustomer");

        progressBar = (ProgressBar) findViewById(R.id.progressBar16) ;
        progressBar.setVisibility(View.GONE) ;
        contactField = (EditText) findViewById(R.id.editText3) ;
        contactField.setText(customer.getLoginId());
        contactField.setEnabled(false);
        nextButton = (Button) findViewById(R.id.button) ;
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDetails();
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
