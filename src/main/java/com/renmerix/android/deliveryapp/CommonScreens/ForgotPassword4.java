/*
 * Completes password recovery by taking a new password twice, checking that both fields are filled
 * and equal, and sending it for the account whose id came from the previous screen. onCreate reads
 * the user type and login id from the Intent and shows the id in a disabled field. The submit
 * button shows the progress bar and calls submitPassword, which chooses the customer or the vendor
 * update by user type. Both updates PUT the password as a form field, and on success or failure
 * they hide the progress bar, show a toast and open MainActivity.
 */
package com.renmerix.android.deliveryapp.CommonScreens;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renmerix.android.deliveryapp.R;

import java.util.HashMap;
import java.util.Map;
import app.maps.AppRequestQueue;

public class ForgotPassword4 extends AppCompatActivity {
    private ProgressBar progressBar;
    private Button submitButton;
    private EditText passwordInput, confirmPasswordInput;
    /**
     * newPassword is set by submitPassword just before an update is queued, and getParams reads it
     * when Volley builds the request body.
     */
    private String userType, loginId, newPassword;
    /**
     * Targets customers/updateCustomer/<id>, with updatedId appended to the path unchanged.
     */
    private void updateCustomerPassword(String updatedId)
    {
        final String URL = getString(R.string.server_url) + "customers/updateCustomer/" + updatedId;
        // Put params to be sent to the server
        StringRequest putReq = new StringRequest(Request.Method.PUT, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ForgotPassword4.this, R.string.password_changed, Toast.LENGTH_SHORT).show();
                Log.e("Response", response);
                // Both listeners open MainActivity, so after one attempt the user is always taken
                // back to the start of the app, whatever the outcome.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ForgotPassword4.this, R.string.could_not_change_password, Toast.LENGTH_SHORT).show();
                Log.e("Response", error.toString());
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        }

        )
        {
            // Volley calls getParams when it sends the request, so the value is read at that
            // moment rather than when the request was built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> json_put = new HashMap<>();
                json_put.put("loginpass","" + newPassword);
                return json_put;
            }
        };
        AppRequestQueue.get(this).add(putReq);

    }
    /**
     * Same flow as updateCustomerPassword except for the vendors/updateVendor/<id> path.
     */
    private void updateVendorPassword(String updatedId)
    {
        final String URL = getString(R.string.server_url) + "vendors/updateVendor/" + updatedId;
        // Put params to be sent to the server
        StringRequest putReq = new StringRequest(Request.Method.PUT, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ForgotPassword4.this, R.string.password_changed, Toast.LENGTH_SHORT).show();
                Log.e("Response", response);
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ForgotPassword4.this, R.string.could_not_change_password, Toast.LENGTH_SHORT).show();
                Log.e("Response", error.toString());
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        }

        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> json_put = new HashMap<>();
                json_put.put("loginpass","" + newPassword);
                return json_put;
            }
        };
        AppRequestQueue.get(this).add(putReq);

    }
    /**
     * Called with the progress bar already visible. Every path that stops here hides the bar,
     * while a queued update hides it in its own listener. The checks run in order: empty password,
     * empty confirmation, then mismatch, each with its own toast. Equality is exact, so "abc" and
     * "abc " do not match.
     */
    public void submitPassword()
    {
        // The inputs are looked up on every submit rather than once in onCreate.
        passwordInput = findViewById(R.id.editText9);
        confirmPasswordInput = findViewById(R.id.editText14);
        if(passwordInput.getText().toString().equals(""))
        {
            try
            {
                Toast.makeText(ForgotPassword4.this, R.string.enter_password_to_continue, Toast.LENGTH_SHORT).show();
            }
            catch(Exception e)
            {
                //ignore
            }
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            if(confirmPasswordInput.getText().toString().equals(""))
            {
                try
                {
                    Toast.makeText(ForgotPassword4.this, R.string.retype_password, Toast.LENGTH_SHORT).show();
                }
                catch(Exception e)
                {
                    //ignore
                }
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                if(passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString()))
                {
                    if(passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString()))
                    {
                        newPassword = passwordInput.getText().toString();
                        // The match is case-sensitive. A user type other than "Customer" or
                        // "Vendor" sends no request, and the progress bar stays showing.
                        if(userType.equals("Customer"))
                        {
                            updateCustomerPassword(loginId);
                        }
                        else if(userType.equals("Vendor"))
                        {
                            updateVendorPassword(loginId);
                        }
                    }
                }
                else
                {
                    try
                    {
                        Toast.makeText(ForgotPassword4.this, R.string.password_not_matching, Toast.LENGTH_SHORT).show();
                    }
                    catch(Exception e)
                    {
                        //ignore
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_forgot_password_4);
        userType = (String)getIntent().getSerializableExtra("User");
        loginId = (String)getIntent().getSerializableExtra("LoginID");
        // The id is shown only for reference, and disabling the field stops edits. The update uses
        // loginId from the Intent, not this text.
        EditText loginIdDisplay = findViewById(R.id.textView9);
        loginIdDisplay.setText(loginId);
        loginIdDisplay.setEnabled(false);
        progressBar = findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);
        submitButton = findViewById(R.id.button4);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before validation so the user gets feedback at once; submitPassword or the
                // request listeners hide it again.
                progressBar.setVisibility(View.VISIBLE);
                submitPassword();
            }
        });
        TextView title = findViewById(R.id.textView54);
        title.setText(R.string.forgot_password_app_bar);
        RelativeLayout homeButton = findViewById(R.id.backButtonLayout);
        RelativeLayout refreshLists = findViewById(R.id.refreshButtonLayout);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // No list exists here to refresh, so the shared toolbar's refresh control is hidden.
        refreshLists.setVisibility(View.GONE);
    }
}
