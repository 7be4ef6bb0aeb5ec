/*
 * Lets a logged-in customer edit or delete their profile, using a REST server through Volley and
 * Firebase phone verification when the contact number changes. onCreateView reads the customer
 * from the host activity's "LoggedCustomer" intent extra, plus an address chosen in
 * ModifyAddressFragment when present, and fills the form. On submit the inputs are checked and
 * copied into editedCustomer. If the number is unchanged, updateCustomer sends it at once;
 * otherwise sendOtp texts a code, and VerifyOtpListener and OtpVerifyCallback call back into
 * showOtpPrompt and updateCustomer. Deletion runs removeFromPreviousVendor and then
 * deleteCustomer, and every navigation writes loggedCustomer back into the intent before replacing
 * fragment_container_2.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.R;

import models.Customer;
import app.maps.EmailValidator;
import app.maps.SessionStore;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CustomerEditFragment extends Fragment {
    /**
     * Host activity, cast in onCreateView and null before then; it supplies the intent used as the
     * hand-off channel, the fragment manager, runOnUiThread for the countdown threads, and the
     * Firebase callback activity.
     */
    CustomerNavigation activity;
    /**
     * Package-private so VerifyOtpListener can sign in with the same instance that sent the code.
     */
    FirebaseAuth firebaseAuth;
    /**
     * Both start empty but loggedCustomer is replaced by the intent extra in onCreateView;
     * editedCustomer is replaced by "CustomerWithAddress" after an address change and is filled
     * from the form on submit, then sent to the server or held while the OTP is pending.
     */
    private Customer loggedCustomer = new Customer(), editedCustomer = new Customer();
    /**
     * Package-private so OtpVerifyCallback can show it before it calls updateCustomer.
     */
    ProgressBar progressBar;
    private Button submitButton;
    /**
     * Set in onCodeSent and read by VerifyOtpListener to build the credential; it stays null until
     * a code has been sent.
     */
    String verificationId;
    /**
     * Always the most recently shown OTP dialog; the close timer cancels whatever this field holds
     * when it fires.
     */
    private AlertDialog otpDialog;
    /**
     * Stored in an array so the anonymous threads can change it, and kept as a field so a retry
     * dialog continues from the seconds left instead of starting again.
     */
    private int[] resendCountdown = {58};

    /**
     * Second step of deletion, called only after the vendor link is removed. It sends a DELETE to
     * server_url + "customers/deleteCustomer/" + id and also puts the id in the params. On success
     * it clears the session, signs out of Firebase and restarts at MainActivity; on failure it
     * rebuilds this edit screen.
     */
    private void deleteCustomer(final Customer customer) {
        progressBar.setVisibility(View.VISIBLE);
        try {
            String url = getString(R.string.server_url) + "customers/deleteCustomer/" + customer.getCustomerId();
            // request method 3: DELETE
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.DELETE, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(activity, R.string.profile_deleted, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    Log.e("Response", response);
                    SessionStore sessionStore = new SessionStore(getContext());
                    // Sign-out and the jump to MainActivity happen only when clearSession returns
                    // true; otherwise the user stays on this screen after the toast.
                    if(sessionStore.clearSession()) {
                        FirebaseAuth.getInstance().signOut();
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        // NEW_TASK is needed to start from a context; CLEAR_TOP removes activities
                        // stacked above an existing MainActivity in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(getContext(), R.string.could_not_delete_profile, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    // A fresh instance refills its form from the intent in onCreateView, so
                    // loggedCustomer must be put back first to show the unchanged profile.
                    Fragment fragment = new CustomerEditFragment();
                    activity.getIntent().putExtra("LoggedCustomer", loggedCustomer);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container_2, fragment);
                    fragmentTransaction.commit();
                    Log.e("Response", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("customerid", "" + customer.getCustomerId());
                    return parameters;
                }
            };
            // requireContext throws IllegalStateException when the fragment is detached; the empty
            // catch absorbs it and no request is queued then.
            app.maps.AppRequestQueue.get(requireContext()).add(request);
        } catch (Exception e) {
        }
    }

    /**
     * Disables submit while a code is pending. The thread shows "59:00" at once, repeats "59:00"
     * after one second and then counts 58:00 down to 0:00, about sixty seconds in all. A timer at
     * 62 s restores the label and enables the button again. The number before ":00" is a count of
     * seconds, so 7 shows as "7:00".
     */
    private void startOtpCountdown() {
        submitButton.setEnabled(false);
        final int[] countdown = {59};
        String counter = countdown[0] + ":00";
        submitButton.setText(counter);
        // A background thread so the one-second sleeps do not block the UI thread; every label
        // change is posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (countdown[0] >= 0) {
                    try {
                        Thread.sleep(1000);
                        String counter = countdown[0] + ":00";
                        // counter is a new local each pass, so the posted lambda shows this pass's
                        // value even though the count is lowered right after.
                        activity.runOnUiThread(() -> submitButton.setText(counter));
                        // Lowering the count after posting means 0 is still shown; the count then
                        // reaches -1 and the loop ends.
                        countdown[0]--;
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
        // Fires once at 62 s, after the thread's last post at about 60 s, so the restored label is
        // not overwritten by a late countdown update.
        Timer countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitButton.setText(R.string.edit_profile);
                            submitButton.setEnabled(true);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }, 62000);
    }

    /**
     * Shows the dialog built by showOtpPrompt and runs the Resend label countdown. x == 1 marks
     * the first dialog after a code was sent: it resets the count to 58, lowers it once a second
     * and cancels the dialog after 60 s. Any other x (2 from the retry paths) keeps the current
     * count and only refreshes the label.
     */
    private void showOtpDialogWithTimer(AlertDialog.Builder b, int x) {
        otpDialog = b.create();
        otpDialog.show();
        // getButton returns the dialog's buttons only once the dialog is shown, which is why
        // create and show come first.
        final Button resendButton = otpDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        resendButton.setEnabled(false);

        if (x == 1) {
            // Reset for each new code; the running threads read the field itself on every pass, so
            // they all follow the array that is current.
            resendCountdown = new int[]{58};
            String counterText = resendCountdown[0] + ":00";
            resendButton.setText(counterText);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Starting from 58, the loop runs 59 one-second passes and posts its last
                        // label, "0:00", at about 59 s, just before the 60 s close timer.
                        while (resendCountdown[0] >= 0) {
                            try {
                                Thread.sleep(1000);
                                String counter = resendCountdown[0] + ":00";
                                activity.runOnUiThread(() -> resendButton.setText(counter));
                                resendCountdown[0]--;
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
            // The 60 s matches the timeout given to verifyPhoneNumber. The timer is set only for
            // the first dialog and cancels whatever otpDialog then holds, so a retry dialog opened
            // at 40 s closes 20 s later.
            Timer closeDialogTimer = new Timer();
            closeDialogTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                otpDialog.cancel();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }, 60000);
        } else {
            // A retry shows the seconds left at once, for example "31:00" when the first dialog's
            // thread has counted down to 31.
            String counterText = resendCountdown[0] + ":00";
            resendButton.setText(counterText);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This loop never lowers the count itself; it refreshes the label each second
                    // from the value the x == 1 thread is lowering and ends only when that value
                    // passes below 0.
                    while (resendCountdown[0] >= 0) {
                        try {
                            Thread.sleep(1000);
                            String counter = resendCountdown[0] + ":00";
                            activity.runOnUiThread(() -> resendButton.setText(counter));
                        } catch (Exception e) {
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Package-private so OtpVerifyCallback can call it after a code is verified. It PUTs the form
     * values to server_url + "customers/updateCustomer/" + loginId. On success it copies the saved
     * fields into loggedCustomer and opens CustomerProfileFragment; on failure it rebuilds this
     * edit screen from the unchanged loggedCustomer. Callers show the progress bar; this method
     * only hides it when the response arrives.
     */
    final void updateCustomer(final Customer customer) {
        try {
            String url = getString(R.string.server_url) + "customers/updateCustomer/" + customer.getLoginId();
            // request method 2: PUT
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.PUT, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(getContext(), R.string.profile_updated, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    Fragment fragment = new CustomerProfileFragment();
                    // Latitude and longitude are not copied here because onCreateView has already
                    // placed any newly chosen coordinates on loggedCustomer; login id and login
                    // type do not change.
                    loggedCustomer.setName(customer.getName());
                    loggedCustomer.setContact(customer.getContact());
                    loggedCustomer.setAddress(customer.getAddress());
                    loggedCustomer.setLoginPass(customer.getLoginPass());
                    loggedCustomer.setCompleteAddress(customer.getCompleteAddress());
                    loggedCustomer.setFloor(customer.getFloor());
                    loggedCustomer.setLandmark(customer.getLandmark());
                    // The profile screen reads the customer from this extra, so the updated copy
                    // must be stored before the transaction.
                    activity.getIntent().putExtra("LoggedCustomer", loggedCustomer);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container_2, fragment);
                    fragmentTransaction.commit();
                    Log.e("Response", response);
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(getContext(), R.string.could_not_update_profile, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    Fragment fragment = new CustomerEditFragment();
                    activity.getIntent().putExtra("LoggedCustomer", loggedCustomer);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container_2, fragment);
                    fragmentTransaction.commit();
                    Log.e("Response", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<>();
                    // Each value is turned into text by concatenation, so numbers go as decimal
                    // text (floor 3 is sent as "3") and a null string is sent as "null".
                    parameters.put("name", "" + customer.getName());
                    parameters.put("contact", "" + customer.getContact());
                    parameters.put("address", "" + customer.getAddress());
                    parameters.put("loginpass", "" + customer.getLoginPass());
                    parameters.put("latitude", "" + customer.getLatitude());
                    parameters.put("longitude", "" + customer.getLongitude());
                    parameters.put("completeAddress", "" + customer.getCompleteAddress());
                    parameters.put("floor", "" + customer.getFloor());
                    parameters.put("landmark", "" + customer.getLandmark());
                    return parameters;
                }
            };
            app.maps.AppRequestQueue.get(requireContext()).add(request);
        } catch (Exception e) {
        }
    }

    /**
     * Starts Firebase phone verification for "+91" + contact; for example, contact 9876543210 is
     * sent as +919876543210. onCodeSent leads to the OTP dialog with x = 1, and the customer
     * passed in is the one updated once the code is accepted. onVerificationCompleted does
     * nothing, so the profile changes only through the dialog path.
     */
    private void sendOtp(final Customer customer) {
        PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallback
                = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Stored before the dialog opens because VerifyOtpListener reads it when Verify is
                // pressed.
                verificationId = s;
                startOtpCountdown();
                showOtpPrompt(customer, 1);
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential e) {
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // On failure no dialog opens and the submit countdown is never started, so the
                // user can submit again right away.
                progressBar.setVisibility(View.GONE);
                try {
                    Toast.makeText(getContext(), R.string.could_not_send_otp_message, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            }
        };
        PhoneAuthOptions.Builder options =
                PhoneAuthOptions.newBuilder(firebaseAuth)
                        .setPhoneNumber("+91"
                                + customer.getContact())  // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(activity)               // Activity (for callback binding)
                        .setCallbacks(mCallback);            // OnVerificationStateChangedCallbacks
        // The call returns at once and reports through mCallback later, so the toast below appears
        // while the request is still pending.
        PhoneAuthProvider.verifyPhoneNumber(options.build());
        try {
            Toast.makeText(getContext(), R.string.sending_otp_message, Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * First step of deletion. It PUTs the customer id as "customerids" to server_url +
     * "vendors/removeCustomer/" + vendorId. deleteCustomer runs only from the success listener, so
     * the customer record is deleted only after the vendor link is gone; an error only shows a
     * toast and logs it.
     */
    private void removeFromPreviousVendor(final Customer customer) {
        progressBar.setVisibility(View.VISIBLE);
        try {
            String url = getString(R.string.server_url) + "vendors/removeCustomer/" + customer.getVendorId();
            // request method 2: PUT
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.PUT, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Toast.makeText(getContext(), R.string.customer_deleted_from_previous_vendor, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    // Hidden here but shown again at once by deleteCustomer, which starts the next
                    // request.
                    progressBar.setVisibility(View.GONE);
                    deleteCustomer(customer);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        Toast.makeText(getContext(), R.string.could_not_delete_customer_from_previous_vendor, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    Log.e("Response", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("customerids", "" + customer.getCustomerId());
                    return parameters;
                }
            };
            app.maps.AppRequestQueue.get(activity).add(request);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the OTP dialog: a number-only input, Verify handled by VerifyOtpListener for this
     * fragment and customer, Cancel to close, and a Resend button. It is called with x = 1 from
     * onCodeSent and x = 2 from the retry paths, and x is passed on to choose the countdown mode.
     */
    final void showOtpPrompt(final Customer customer, int x) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        // Back and outside taps do not close the dialog; only its buttons or the 60 s close timer
        // do.
        b.setCancelable(false);
        b.setTitle("OTP");
        b.setMessage(R.string.enter_your_otp);
        final EditText otpInput = new EditText(activity);
        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        b.setView(otpInput);
        b.setPositiveButton(R.string.verify, new VerifyOtpListener(this, otpInput, customer));
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        b.setNeutralButton("Resend", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        showOtpDialogWithTimer(b, x);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a CustomerNavigation; every other method reaches the
        // activity through this field.
        activity = (CustomerNavigation) getActivity();
        Intent intent = activity.getIntent();
        // Every screen puts the current customer into this extra before it navigates, so this
        // always reads the latest copy that was handed off.
        loggedCustomer = (Customer) intent.getSerializableExtra("LoggedCustomer");
        firebaseAuth = FirebaseAuth.getInstance();
        boolean changedAddress = false;
        try {
            // When "AddressAdded" is absent the extra is null and unboxing it throws
            // NullPointerException; the catch absorbs it and changedAddress stays false.
            changedAddress = (boolean) intent.getSerializableExtra("AddressAdded");
            if (changedAddress)
                editedCustomer = (Customer) intent.getSerializableExtra("CustomerWithAddress");
        } catch (Exception e) {
        }

        View view = inflater.inflate(R.layout.fragment_customer_edit, container, false);
        final EditText nameInput = view.findViewById(R.id.editText21);
        final EditText contactInput = view.findViewById(R.id.editText22);
        final EditText addressInput = view.findViewById(R.id.editText23);
        final EditText oldPasswordInput = view.findViewById(R.id.editText24);
        final EditText newPasswordInput = view.findViewById(R.id.editText25);
        final EditText reTypePasswordInput = view.findViewById(R.id.editText26);
        final EditText completeAddressInput = view.findViewById(R.id.editText27);
        final EditText floorInput = view.findViewById(R.id.editText28);
        final EditText landmarkInput = view.findViewById(R.id.editText29);
        LinearLayout oldPasswordLayout = view.findViewById(R.id.oldPasswordLayout);
        LinearLayout newPasswordLayout = view.findViewById(R.id.newPasswordLayout);
        LinearLayout reTypePasswordLayout = view.findViewById(R.id.reTypePasswordLayout);
        // Google accounts have no password to check, so the password fields are disabled and
        // hidden, and the submit and delete handlers skip password checks for them.
        if (loggedCustomer.getLoginType().equals("google")) {
            oldPasswordInput.setHint(R.string.not_available);
            oldPasswordInput.setEnabled(false);
            newPasswordInput.setEnabled(false);
            reTypePasswordInput.setEnabled(false);
            oldPasswordLayout.setVisibility(View.GONE);
            newPasswordLayout.setVisibility(View.GONE);
            reTypePasswordLayout.setVisibility(View.GONE);
        }
        progressBar = view.findViewById(R.id.progressBar6);
        progressBar.setVisibility(View.GONE);
        submitButton = view.findViewById(R.id.button19);
        Button deleteButton = view.findViewById(R.id.button20);
        nameInput.setText(loggedCustomer.getName());
        // A stored contact of 0 means no number is saved yet, so the not_available text is shown
        // instead of "0".
        if (Long.toString(loggedCustomer.getContact()).equals("0"))
            contactInput.setText(R.string.not_available);
        else contactInput.setText(String.valueOf(loggedCustomer.getContact()));
        completeAddressInput.setText(loggedCustomer.getCompleteAddress());
        floorInput.setText(String.valueOf(loggedCustomer.getFloor()));
        landmarkInput.setText(loggedCustomer.getLandmark());
        // After a return from the address picker, the chosen address is shown and its coordinates
        // are placed on loggedCustomer, which is where the submit branches read latitude and
        // longitude.
        if (changedAddress) {
            addressInput.setText(editedCustomer.getAddress());
            loggedCustomer.setLatitude(editedCustomer.getLatitude());
            loggedCustomer.setLongitude(editedCustomer.getLongitude());
        } else addressInput.setText(loggedCustomer.getAddress());
        // TYPE_NULL stops the keyboard from opening; the address changes only through the picker
        // that opens when the field gains focus.
        addressInput.setInputType(InputType.TYPE_NULL);
        addressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The picker gets the current loggedCustomer, including any coordinates chosen
                    // earlier but not yet saved.
                    Fragment fragment = new ModifyAddressFragment();
                    activity.getIntent().putExtra("LoggedCustomer", loggedCustomer);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container_2, fragment);
                    fragmentTransaction.commit();
                }
            }
        });
        // Checks run in order: any blank field, then "NA" in any case in the address fields, then
        // the contact. Then the branch is chosen by login type, by password for other accounts,
        // and by whether the typed number equals the stored one. The same number leads straight to
        // updateCustomer; a new number, or a first number when 0 is stored, leads to sendOtp.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast;
                if (nameInput.getText().toString().equals("") || contactInput.getText().toString().equals("")
                        || addressInput.getText().toString().equals("") || completeAddressInput.getText().toString().equals("")
                        || floorInput.getText().toString().equals("") || landmarkInput.getText().toString().equals("")) {
                    try {
                        toast = Toast.makeText(getContext(), R.string.ensure_no_fields_are_blank, Toast.LENGTH_SHORT);
                        toast.show();
                    } catch (Exception e) {
                    }
                } else if (
                        addressInput.getText().toString().equalsIgnoreCase("NA") || completeAddressInput.getText().toString().equalsIgnoreCase("NA")
                                || floorInput.getText().toString().equalsIgnoreCase("NA") || landmarkInput.getText().toString().equalsIgnoreCase("NA")
                )
                    try {
                        toast = Toast.makeText(getContext(), R.string.enter_valid_details_in_all_fields, Toast.LENGTH_SHORT);
                        toast.show();
                    } catch (Exception e) {
                    }
                // The contact is read as a number below, so only a valid one goes on
                else if (!new EmailValidator().isValid(contactInput.getText().toString()))
                    try {
                        toast = Toast.makeText(getContext(), R.string.enter_a_valid_contact, Toast.LENGTH_SHORT);
                        toast.show();
                    } catch (Exception e) {
                    }
                else {
                    // The branches that call updateCustomer or sendOtp return before the hide at
                    // the end, so the bar stays visible while their request runs; the branches
                    // that only show a message fall through and hide it.
                    progressBar.setVisibility(View.VISIBLE);
                    if (loggedCustomer.getLoginType().equals("google")) {
                        // Long.parseLong("0") is just 0, so this checks whether no number is
                        // stored yet; any number entered then must be verified.
                        if (loggedCustomer.getContact() == Long.parseLong("0")) {
                            if (new EmailValidator().isValid(contactInput.getText().toString())) {
                                editedCustomer.setLoginId(loggedCustomer.getLoginId());
                                editedCustomer.setName(nameInput.getText().toString());
                                editedCustomer.setContact(Long.parseLong(contactInput.getText().toString()));
                                editedCustomer.setAddress(addressInput.getText().toString());
                                // Google accounts keep the stored password, since the form has no
                                // password for them.
                                editedCustomer.setLoginPass(loggedCustomer.getLoginPass());
                                editedCustomer.setLatitude(loggedCustomer.getLatitude());
                                editedCustomer.setLongitude(loggedCustomer.getLongitude());
                                editedCustomer.setCompleteAddress(completeAddressInput.getText().toString());
                                editedCustomer.setFloor(Integer.parseInt(floorInput.getText().toString()));
                                editedCustomer.setLandmark(landmarkInput.getText().toString());
                                sendOtp(editedCustomer);
                                return;
                            } else {
                                try {
                                    toast = Toast.makeText(getContext(), R.string.enter_a_valid_contact, Toast.LENGTH_SHORT);
                                    toast.show();
                                } catch (Exception e) {
                                }
                            }
                        } else if (loggedCustomer.getContact() == Long.parseLong(contactInput.getText().toString())) {
                            editedCustomer.setLoginId(loggedCustomer.getLoginId());
                            editedCustomer.setName(nameInput.getText().toString());
                            editedCustomer.setContact(Long.parseLong(contactInput.getText().toString()));
                            editedCustomer.setAddress(addressInput.getText().toString());
                            editedCustomer.setLoginPass(loggedCustomer.getLoginPass());
                            editedCustomer.setLatitude(loggedCustomer.getLatitude());
                            editedCustomer.setLongitude(loggedCustomer.getLongitude());
                            editedCustomer.setCompleteAddress(completeAddressInput.getText().toString());
                            editedCustomer.setFloor(Integer.parseInt(floorInput.getText().toString()));
                            editedCustomer.setLandmark(landmarkInput.getText().toString());
                            updateCustomer(editedCustomer);
                            return;
                        } else {
                            if (new EmailValidator().isValid(contactInput.getText().toString())) {
                                editedCustomer.setLoginId(loggedCustomer.getLoginId());
                                editedCustomer.setName(nameInput.getText().toString());
                                editedCustomer.setContact(Long.parseLong(contactInput.getText().toString()));
                                editedCustomer.setAddress(addressInput.getText().toString());
                                editedCustomer.setLoginPass(loggedCustomer.getLoginPass());
                                editedCustomer.setLatitude(loggedCustomer.getLatitude());
                                editedCustomer.setLongitude(loggedCustomer.getLongitude());
                                editedCustomer.setCompleteAddress(completeAddressInput.getText().toString());
                                editedCustomer.setFloor(Integer.parseInt(floorInput.getText().toString()));
                                editedCustomer.setLandmark(landmarkInput.getText().toString());
                                sendOtp(editedCustomer);
                                return;
                            } else {
                                try {
                                    toast = Toast.makeText(getContext(), R.string.enter_a_valid_contact, Toast.LENGTH_SHORT);
                                    toast.show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else if (nameInput.getText().toString().equals("") || contactInput.getText().toString().equals("")
                            || addressInput.getText().toString().equals("")) {
                        try {
                            toast = Toast.makeText(getContext(), R.string.ensure_no_fields_are_blank, Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (Exception e) {
                        }
                    } else if (oldPasswordInput.getText().toString().equals(loggedCustomer.getLoginPass()) && newPasswordInput.getText().toString().equals("")) {
                        if (loggedCustomer.getContact() == Long.parseLong("0")) {
                            if (new EmailValidator().isValid(contactInput.getText().toString())) {
                                editedCustomer.setLoginId(loggedCustomer.getLoginId());
                                editedCustomer.setName(nameInput.getText().toString());
                                editedCustomer.setContact(Long.parseLong(contactInput.getText().toString()));
                                editedCustomer.setAddress(addressInput.getText().toString());
                                editedCustomer.setLoginPass(oldPasswordInput.getText().toString());
                                editedCustomer.setLatitude(loggedCustomer.getLatitude());
                                editedCustomer.setLongitude(loggedCustomer.getLongitude());
                                editedCustomer.setCompleteAddress(completeAddressInput.getText().toString());
                                editedCustomer.setFloor(Integer.parseInt(floorInput.getText().toString()));
                                editedCustomer.setLandmark(landmarkInput.getText().toString());
                                sendOtp(editedCustomer);
                                return;
                            } else {
                                try {
                                    toast = Toast.makeText(getContext(), R.string.enter_a_valid_contact, Toast.LENGTH_SHORT);
                                    toast.show();
                                } catch (Exception e) {
                                }
                            }
                        } else if (loggedCustomer.getContact() == Long.parseLong(contactInput.getText().toString())) {
                            editedCustomer.setLoginId(loggedCustomer.getLoginId());
                            editedCustomer.setName(nameInput.getText().toString());
                            editedCustomer.setContact(Long.parseLong(contactInput.getText().toString()));
                            editedCustomer.setAddress(addressInput.getText().toString());
                            editedCustomer.setLoginPass(oldPasswordInput.getText().toString());
                            editedCustomer.setLatitude(loggedCustomer.getLatitude());
                            editedCustomer.setLongitude(loggedCustomer.getLongitude());
                            editedCustomer.setCompleteAddress(completeAddressInput.getText().toString());
                            editedCustomer.setFloor(Integer.parseInt(floorInput.getText().toString()));
                            editedCustomer.setLandmark(landmarkInput.getText().toString());
                            updateCustomer(editedCustomer);
                            return;
                        } else {
                            if (new EmailValidator().isValid(contactInput.getText().toString())) {
                                editedCustomer.setLoginId(loggedCustomer.getLoginId());
                                editedCustomer.setName(nameInput.getText().toString());
                                editedCustomer.setContact(Long.parseLong(contactInput.getText().toString()));
                                editedCustomer.setAddress(addressInput.getText().toString());
                                editedCustomer.setLoginPass(oldPasswordInput.getText().toString());
                                editedCustomer.setLatitude(loggedCustomer.getLatitude());
                                editedCustomer.setLongitude(loggedCustomer.getLongitude());
                                editedCustomer.setCompleteAddress(completeAddressInput.getText().toString());
                                editedCustomer.setFloor(Integer.parseInt(floorInput.getText().toString()));
                                editedCustomer.setLandmark(landmarkInput.getText().toString());
                                sendOtp(editedCustomer);
                                return;
                            } else {
                                try {
                                    toast = Toast.makeText(getContext(), R.string.enter_a_valid_contact, Toast.LENGTH_SHORT);
                                    toast.show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else if (oldPasswordInput.getText().toString().equals(loggedCustomer.getLoginPass()) && newPasswordInput.getText().toString().equals(reTypePasswordInput.getText().toString())) {
                        // No separate zero check here: a stored 0 differs from any non-zero number
                        // typed, so that case goes to the OTP path below.
                        if (loggedCustomer.getContact() == Long.parseLong(contactInput.getText().toString())) {
                            editedCustomer.setLoginId(loggedCustomer.getLoginId());
                            editedCustomer.setName(nameInput.getText().toString());
                            editedCustomer.setContact(Long.parseLong(contactInput.getText().toString()));
                            editedCustomer.setAddress(addressInput.getText().toString());
                            // The new password goes into editedCustomer and, after a successful
                            // update, is copied into loggedCustomer for later checks.
                            editedCustomer.setLoginPass(newPasswordInput.getText().toString());
                            editedCustomer.setLatitude(loggedCustomer.getLatitude());
                            editedCustomer.setLongitude(loggedCustomer.getLongitude());
                            editedCustomer.setCompleteAddress(completeAddressInput.getText().toString());
                            editedCustomer.setFloor(Integer.parseInt(floorInput.getText().toString()));
                            editedCustomer.setLandmark(landmarkInput.getText().toString());
                            updateCustomer(editedCustomer);
                            return;
                        } else {
                            if (new EmailValidator().isValid(contactInput.getText().toString())) {
                                editedCustomer.setLoginId(loggedCustomer.getLoginId());
                                editedCustomer.setName(nameInput.getText().toString());
                                editedCustomer.setContact(Long.parseLong(contactInput.getText().toString()));
                                editedCustomer.setAddress(addressInput.getText().toString());
                                editedCustomer.setLoginPass(newPasswordInput.getText().toString());
                                editedCustomer.setLatitude(loggedCustomer.getLatitude());
                                editedCustomer.setLongitude(loggedCustomer.getLongitude());
                                editedCustomer.setCompleteAddress(completeAddressInput.getText().toString());
                                editedCustomer.setFloor(Integer.parseInt(floorInput.getText().toString()));
                                editedCustomer.setLandmark(landmarkInput.getText().toString());
                                sendOtp(editedCustomer);
                                return;
                            } else {
                                try {
                                    toast = Toast.makeText(getContext(), R.string.enter_a_valid_contact, Toast.LENGTH_SHORT);
                                    toast.show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else if (oldPasswordInput.getText().toString().equals(loggedCustomer.getLoginPass()) && !newPasswordInput.getText().toString().equals(reTypePasswordInput.getText().toString())) {
                        try {
                            toast = Toast.makeText(getContext(), R.string.password_not_matching, Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (Exception e) {
                        }
                    } else if (oldPasswordInput.getText().toString().equals("")) {
                        try {
                            toast = Toast.makeText(getContext(), R.string.enter_password, Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (Exception e) {
                        }
                    } else if (!oldPasswordInput.getText().toString().equals(loggedCustomer.getLoginPass())) {
                        try {
                            toast = Toast.makeText(getContext(), R.string.incorrect_password, Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (Exception e) {
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        });
        // Google accounts go straight to a confirmation; other accounts must first type their
        // current password in the old-password field. Confirming runs removeFromPreviousVendor,
        // which removes the vendor link and then deletes the customer.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loggedCustomer.getLoginType().equals("google")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.do_you_really_want_to_delete);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            removeFromPreviousVendor(loggedCustomer);
                        }
                    });
                    // A null listener on Cancel just dismisses the dialog without any other
                    // action.
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                } else {
                    Toast toast;
                    if (oldPasswordInput.getText().toString().equals("")) {
                        try {
                            toast = Toast.makeText(getContext(), R.string.enter_password_to_continue, Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (Exception e) {
                        }
                    } else if (oldPasswordInput.getText().toString().equals(loggedCustomer.getLoginPass())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.do_you_really_want_to_delete);
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                removeFromPreviousVendor(loggedCustomer);

                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.show();
                        return;
                    } else {
                        try {
                            toast = Toast.makeText(getContext(), R.string.incorrect_password, Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (Exception e) {
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        RelativeLayout back = view.findViewById(R.id.backButtonLayout);
        // Back returns to the profile screen without saving form edits, though coordinates from
        // the address picker are already on loggedCustomer and go with it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new CustomerProfileFragment();
                activity.getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_2, fragment);
                fragmentTransaction.commit();
            }
        });
        return view;
    }

}
