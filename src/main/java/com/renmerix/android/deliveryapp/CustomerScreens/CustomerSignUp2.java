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

import com.delivery.app.data.model.Customer;
import com.delivery.app.data.model.Otp;
import com.renmerix.android.deliveryapp.R;

import d.a.a.o;
import d.a.a.t;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CustomerSignUp2 extends AppCompatActivity {

    private EditText contactField ;
    private Button nextButton ;
    private ProgressBar progressBar ;

    Customer customer = new Customer() ;
    Otp otp = new Otp() ;

    private void requestOtp(Customer customer, Otp otp){

        try{Toast.makeText(this, R.string.sending_otp_to_mail, Toast.LENGTH_SHORT).show();}catch (Exception e){}
        String url = "https://api.example/mails/generateOTP";

        // Method 1 is a POST request
        d.a.a.w.m stringRequest = new d.a.a.w.m(1, url, new o.b_2<String>() {
            @Override
            public void a(String response) {

                try{Toast.makeText(CustomerSignUp2.this, R.string.otp_sent_to_mail, Toast.LENGTH_SHORT).show();}catch (Exception e){}
                // Progress Bar Visibility Gone
                progressBar.setVisibility(View.GONE); // Request Completed
                Intent intent = new Intent(getApplicationContext(), CustomerSignUp3.class).putExtra("SignUpCustomer",customer).putExtra("otp", otp);
                startActivity(intent);
            }
        }, new o.a() {
            @Override
            public void a(t error) {
                try{Toast.makeText(CustomerSignUp2.this, R.string.could_not_send_otp_to_mail, Toast.LENGTH_SHORT).show();}catch (Exception e){}
                progressBar.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> r() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("otp", otp.getOtp());
                params.put("address", customer.getLoginId()+"");
                return params;
            }
        };

        d.a.a.w.o.a(this).a(stringRequest);

    }

    public void submitDetails()
    {
        EditText nameField = (EditText) findViewById(R.id.editText) ;
        if(nameField.getText().toString().equals("") || contactField.getText().toString().equals("") )
        {
            try{Toast.makeText(this, R.string.ensure_no_fields_are_blank, Toast.LENGTH_SHORT).show();}catch (Exception e){}
        }
        else
        {
            customer.setName(nameField.getText().toString());
            customer.setContact(Long.parseLong("0"));
            customer.setLoginId(contactField.getText().toString());
            customer.setAddress("NA");

            progressBar.setVisibility(View.VISIBLE);
            otp.setOtp((new SecureRandom().nextInt(90000) + 10000)+"");

            requestOtp(customer, otp);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_sign_up_2);

        Intent i = getIntent() ;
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
