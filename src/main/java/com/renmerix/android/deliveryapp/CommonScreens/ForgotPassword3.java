/*
 * Lets the user prove ownership of a phone number during password recovery by typing a code sent
 * by SMS. onCreate takes the expected Otp, the user type, the login id and the contact number from
 * the launching Intent, then starts a resend countdown. The resend button makes a fresh five-digit
 * code and posts it with the number to the server. Only a successful post stores that code in the
 * shared otp field and restarts the countdown. verifyOtp compares the typed text with that field
 * and, on a match, opens ForgotPassword4 with the login id and user type.
 */
package com.renmerix.android.deliveryapp.CommonScreens;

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
import app.maps.AppRequestQueue;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ForgotPassword3 extends AppCompatActivity {
    private EditText otpInput;
    /**
     * Holds the codes the user may type. onCreate replaces this default with the Otp passed in the
     * Intent, and sendOtp overwrites its message code after each successful resend.
     */
    Otp otp = new Otp();
    private Button resendButton, submitButton;
    private String userType, loginId, contactNumber;
    private ProgressBar progressBar;


    /**
     * Disables resend for about a minute. The label starts at "59:00", and the background thread
     * then shows the current count and decrements it once per second. The labels therefore run
     * from 59:00 down to 0:00 over about 60 seconds, and the loop ends when the count reaches -1.
     * A separate Timer restores the button at 62 seconds, independently of the thread.
     */
    private void startResendCountdown() {
        progressBar.setVisibility(View.GONE);
        resendButton.setEnabled(false);
        // A one-element array lets the anonymous Runnable change the count, since captured locals
        // must be effectively final.
        int[] count = {59};
        resendButton.setText(count[0]+":00");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (count[0] >= 0) {
                    try {
                        Thread.sleep(1000);
                        // Copied into a final local because the UI Runnable runs later, after
                        // count[0] may already have been decremented.
                        final int remaining = count[0];
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resendButton.setText(remaining+":00");
                            }
                        });
                        count[0] = count[0] - 1;
                    } catch (Exception ignored) {}
                }
            }
        });
        thread.start();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enable resending once the countdown has finished
                        resendButton.setText(R.string.resend);
                        resendButton.setEnabled(true);
                    }
                });
            }
        }, (62*1000));
    }
    /**
     * Posts the code in roundNumber and contactNumber as form fields to the generateOTP endpoint.
     * On error the previous code stays the expected one and no countdown starts, so resend remains
     * enabled.
     */
    private void sendOtp(final Otp roundNumber)
    {
        try
        {
            Toast.makeText(this, R.string.sending_otp_message, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            //ignore
        }

        final String URL = getString(R.string.server_url) + "messages/generateOTP";
        // Post params to be sent to the server
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try
                {
                    Toast.makeText(ForgotPassword3.this, R.string.otp_message_sent, Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {
                    //ignore
                }
                // The code is copied only here, so a failed send never replaces the code verifyOtp
                // expects.
                otp.setMessageOtp(roundNumber.getMessageOtp());
                startResendCountdown();
            }
        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                try
                {
                    Toast.makeText(ForgotPassword3.this, R.string.could_not_send_otp_message, Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {
                    //ignore
                }
                progressBar.setVisibility(View.GONE);
            }
        }

        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> json_para = new HashMap<String, String>();
                json_para.put("otp", roundNumber.getMessageOtp());
                json_para.put("number","" + contactNumber);
                return json_para;
            }
        };
        AppRequestQueue.get(this).add(request);
    }
    /**
     * Checks the typed text in order: empty input gets a prompt, and a match with the message code
     * moves on to ForgotPassword4. A match with the email code returns with no message and no
     * navigation, and anything else shows an incorrect-code toast. Equality is exact, so
     * surrounding spaces make a match fail.
     */
    private void verifyOtp()
    {
        if(otpInput.getText().toString().equals(""))
        {
            try
            {
                Toast.makeText(ForgotPassword3.this, R.string.enter_otp, Toast.LENGTH_SHORT).show();
            }
            catch(Exception e)
            {
                //ignore
            }
        }
        else
        {
            if(otpInput.getText().toString().equals(otp.getMessageOtp()))
            {
                try
                {
                    Toast.makeText(ForgotPassword3.this, R.string.verified, Toast.LENGTH_SHORT).show();
                }
                catch(Exception e)
                {
                    //ignore
                }
                // This Activity is not finished, so Back from the next screen returns here.
                startActivity(new Intent(ForgotPassword3.this,ForgotPassword4.class).putExtra("LoginID",loginId).putExtra("User", userType));
            }
            else
            {
                if(otpInput.getText().toString().equals(otp.getEmailOtp()))
                {
                    return;
                }
                else
                {
                    try
                    {
                        Toast.makeText(ForgotPassword3.this, R.string.incorrect_otp, Toast.LENGTH_SHORT).show();
                    }
                    catch(Exception e)
                    {
                        //ignore
                    }
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_forgot_password_3);
        // From here on the expected codes are the ones from the previous screen until a resend
        // succeeds.
        otp = (Otp) getIntent().getSerializableExtra("otp");
        userType = (String)getIntent().getSerializableExtra("User");
        loginId = (String)getIntent().getSerializableExtra("LoginID");
        contactNumber = (String)getIntent().getSerializableExtra("contact");
        resendButton = findViewById(R.id.button1);
        submitButton = findViewById(R.id.button);
        otpInput = findViewById(R.id.editText3);
        progressBar = findViewById(R.id.progressBar16);
        progressBar.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(90000) gives 0 to 89999, and adding 10000 gives 10000 to 99999, so the
                // code always has five digits; for example, 0 becomes "10000".
                Otp roundNumber = new Otp();
                Random rand = new SecureRandom();
                int rand_int1 = rand.nextInt(90000) + 10000;
                roundNumber.setMessageOtp("" + rand_int1);
                sendOtp(roundNumber);
            }
        });
        // Entering the screen counts as a send, so resend is blocked for the first minute.
        startResendCountdown();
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
        // This screen has no list to refresh, so the shared toolbar's refresh control is hidden.
        refreshLists.setVisibility(View.GONE);
    }
}
