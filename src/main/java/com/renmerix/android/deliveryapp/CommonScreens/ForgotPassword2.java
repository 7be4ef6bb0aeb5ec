/*
 * Second password-recovery screen. It reads the Otp, user kind, loginid and contact sent by the
 * first screen and checks typed input against the Otp's email code. Resending by email POSTs a
 * fresh code and copies it into the Otp only when the send succeeds. The message link puts a new
 * message code into the Otp, POSTs it with the contact number and on success opens the third
 * screen with that Otp. Each resend control has its own countdown lock, and the email lock starts
 * when the screen opens.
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

import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Otp;
import app.maps.AppRequestQueue;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//second activity for forgot password.
//Has the input for OTP entered through email.
//Allows resending of OTPs though the resend button - for both email and text message.
public class ForgotPassword2 extends AppCompatActivity {

    private Button resendEmailButton, verifyButton;
    private EditText otpInput;
    private ProgressBar progressBar;
    private TextView resendMessageText;

    /**
     * Set from intent extras in onCreate and only forwarded or sent as POST parameters.
     */
    private String userType, loginId, contactNumber;

    /**
     * Replaced in onCreate by the Otp from the intent. It holds the email code that verifyOtp
     * checks and the message code passed on to the third screen.
     */
    Otp otp = new Otp();
    /**
     * Locks the email resend button: labels count from 59 down to 0 once per second, and a Timer
     * re-enables the button at 62 s, after the last tick.
     */
    private void startEmailResendTimer() {
        progressBar.setVisibility(View.GONE);
        resendEmailButton.setEnabled(false);
        final int[] time = {59};
        resendEmailButton.setText(time[0] + ":00");

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (time[0] >= 0){
                    try {
                        Thread.sleep(1000);
                        final int remaining = time[0]; runOnUiThread(() -> resendEmailButton.setText(remaining + ":00"));
                        time[0]--;
                    } catch (Exception e) {
                    }
                }
            }
        }).start();

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resendEmailButton.setText(R.string.resend);
                        resendEmailButton.setEnabled(true);
                    }
                });
            }
        }, 62000);
    }
    /**
     * Locks the message link the same way, but starts from 58, so 59 ticks end near 59 s and the
     * restore still comes at 62 s.
     */
    private void startMessageResendTimer() {
        progressBar.setVisibility(View.GONE);
        resendMessageText.setEnabled(false);
        final int[] time = {58};
        resendMessageText.setText(time[0] + ":00");

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (time[0] >= 0){
                    try {
                        Thread.sleep(1000);
                        final int remaining = time[0]; runOnUiThread(() -> resendMessageText.setText(remaining + ":00"));
                        time[0]--;
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resendMessageText.setText(R.string.message_otp);
                        resendMessageText.setEnabled(true);
                    }
                });
            }
        }, 62000);
    }

    /**
     * Sends the new code first; the field is updated only in the success listener, so if sending
     * fails the earlier email code still verifies.
     */
    private void sendOtpEmail(final Otp otp) {
        try {
            Toast.makeText(this, R.string.sending_otp_to_mail, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }

        String url = getString(R.string.server_url) + "mails/generateOTP";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {Toast.makeText(ForgotPassword2.this, R.string.otp_sent_to_mail, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {}
                        // From here on only the newly mailed code matches in verifyOtp, and the
                        // previous one stops working.
                        ForgotPassword2.this.otp.setEmailOtp(otp.getEmailOtp());
                        startEmailResendTimer();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Toast.makeText(ForgotPassword2.this, R.string.could_not_send_otp_to_mail, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("otp", otp.getEmailOtp());
                params.put("address", loginId+"");

                return params;
            }
        };

        AppRequestQueue.get(this).add(stringRequest);
    }
    /**
     * POSTs the message code with the contact number. On success it locks the link and opens the
     * third screen with the field Otp, which carries both the email and the message code.
     */
    private void sendOtpMessage(final Otp otp) {
        try {
            Toast.makeText(this, R.string.sending_otp_message, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }

        String url = getString(R.string.server_url) + "messages/generateOTP";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try { Toast.makeText(ForgotPassword2.this, R.string.otp_message_sent, Toast.LENGTH_SHORT).show(); } catch (Exception ignored) {}
                        // The lock starts before the next screen opens, so the link is still
                        // disabled if the user returns within about a minute.
                        startMessageResendTimer();
                        ForgotPassword2.this.otp.setMessageOtp(otp.getMessageOtp());

                        Intent i = new Intent(getApplicationContext(), ForgotPassword3.class);
                        i.putExtra("LoginID", loginId);
                        i.putExtra("contact", contactNumber);
                        i.putExtra("User", userType);
                        i.putExtra("otp", ForgotPassword2.this.otp);
                        startActivity(i);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Toast.makeText(ForgotPassword2.this, R.string.could_not_send_otp_message, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("otp", otp.getMessageOtp());
                params.put("number", contactNumber+"");

                return params;
            }
        };

        AppRequestQueue.get(this).add(stringRequest);
    }

    /**
     * Only the email code is compared, by exact string equality with no trimming; e.g. with stored
     * "10000", typing "10000" opens the fourth screen, while " 10000" shows the incorrect-code
     * message.
     */
    private void verifyOtp() {
        if (otpInput.getText().toString().equals("")) {
            try {
                Toast.makeText(this, R.string.enter_otp, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        } else if (otpInput.getText().toString().equals(otp.getEmailOtp())){
            try {
                Toast.makeText(this, R.string.verified, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }

            // The fourth screen receives only loginid and the user kind; neither code goes
            // further.
            Intent i = new Intent(getApplicationContext(), ForgotPassword4.class);
            i.putExtra("LoginID", loginId);
            i.putExtra("User", userType);
            startActivity(i);
        } else if (otpInput.getText().toString().equals(otp.getEmailOtp())){
        } else {
            try {
                Toast.makeText(this, R.string.incorrect_otp, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_forgot_password_2);

        Intent i = getIntent();
        // The keys must match the ones the first screen puts; "User" holds "Customer" or "Vendor".
        otp = (Otp) i.getSerializableExtra("otp");
        userType = (String) i.getSerializableExtra("User");
        loginId = (String) i.getSerializableExtra("LoginID");
        contactNumber = (String) i.getSerializableExtra("contact");

        resendEmailButton = findViewById(R.id.button1);
        verifyButton = findViewById(R.id.button);
        otpInput = findViewById(R.id.editText3);
        progressBar = findViewById(R.id.progressBar16); progressBar.setVisibility(View.GONE);
        resendMessageText = findViewById(R.id.textView3);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });
        resendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A separate Otp carries the new email code, so the field keeps the old one until
                // sendOtpEmail succeeds.
                Otp newOTP = new Otp();
                newOTP.setEmailOtp((new SecureRandom().nextInt(90000)+10000)+"");
                sendOtpEmail(newOTP);
            }
        });
        resendMessageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message code is written straight into the field before sending, so it stays
                // stored even when the send fails.
                otp.setMessageOtp((new SecureRandom().nextInt(90000)+10000)+"");
                sendOtpMessage(otp);
            }
        });

        // The first screen has just mailed a code, so the email resend starts locked.
        startEmailResendTimer();

        TextView title = findViewById(R.id.textView54);
        title.setText(R.string.forgot_password_app_bar);
        RelativeLayout backButton= findViewById(R.id.backButtonLayout);
        RelativeLayout refreshButton= findViewById(R.id.refreshButtonLayout);
        // Finishing returns to the first screen, whose Next button may still be locked by its own
        // countdown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshButton.setVisibility(View.GONE);

    }
}
