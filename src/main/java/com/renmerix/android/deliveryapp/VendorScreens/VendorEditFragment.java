/*
 * Lets a logged-in vendor edit name, contact, address and password, or delete the profile, through
 * the server's vendors endpoints. The vendor arrives as the "LoggedVendor" extra on the host
 * activity's intent and is written back there before every fragment swap, so the next fragment
 * reads the latest copy. Saving goes straight to updateVendor when the contact is unchanged. A new
 * contact first runs Firebase phone verification: sendOtp, then onCodeSent, promptOtp,
 * VerifyOtpListener and OtpVerifyCompleteListener, and finally updateVendor. The OTP dialog and
 * the save button each run a countdown on a background thread plus a Timer, and post label changes
 * through runOnUiThread.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import models.Vendor;
import app.maps.EmailValidator;
import app.maps.SessionStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class VendorEditFragment extends Fragment {

     /**
      * One instance is reused for every save attempt. Each path overwrites loginId, name, contact,
      * address and loginPass before passing it on, and after OTP this same object reaches
      * updateVendor through VerifyOtpListener.
      */
     private final Vendor updatedVendor = new Vendor();

     FirebaseAuth firebaseAuth ;
     /**
      * Set by onCodeSent in sendOtp and read by VerifyOtpListener to build the credential; it
      * holds the id from the most recent code sent.
      */
     String verificationId;

     /**
      * The host activity, cast in onCreateView. It serves as the Context for toasts and dialogs,
      * runs runOnUiThread, and owns the intent whose extra carries the vendor between fragments.
      */
     VendorNavigation vendorNavigation;

     /**
      * Package-visible so OtpVerifyCompleteListener can show it while the update after
      * verification runs.
      */
     ProgressBar progressBar;

     /**
      * Replaced in onCreateView by the intent's "LoggedVendor" extra. It is updated in place after
      * a successful save and written back to the intent before each fragment swap.
      */
     private Vendor currentVendor = new Vendor();
     /**
      * Starts the save flow when clicked; startResendCountdown disables it for about a minute
      * after a code is sent.
      */
     private Button resendButton;

     /**
      * Seconds left on the OTP dialog. The first prompt's thread counts it down, while the threads
      * of later prompts only read it. It is an array so the anonymous Runnables can change it.
      */
     private int countdown[] = {58};
     /**
      * The dialog most recently shown. The 60-second timer cancels whatever this field holds when
      * it fires, which may be a re-prompt rather than the first dialog.
      */
     private AlertDialog otpDialog;


     /**
      * Reads the vendor from the host intent, fills the form and wires the save, delete and back
      * handlers. The extra must hold a vendor, since getLoginType is called on it right away.
      */
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
          // Inflate the layout for this fragment
          View view = inflater.inflate(R.layout.fragment_vendor_edit, container, false);

          vendorNavigation = (VendorNavigation) getActivity();
          currentVendor = (Vendor) vendorNavigation.getIntent().getSerializableExtra("LoggedVendor");

          firebaseAuth = FirebaseAuth.getInstance();

          EditText name = view.findViewById(R.id.editText21);
          EditText contact = view.findViewById(R.id.editText22);
          EditText address = view.findViewById(R.id.editText23);
          EditText password = view.findViewById(R.id.editText24);
          EditText newPassword = view.findViewById(R.id.editText25);
          EditText confirmPassword = view.findViewById(R.id.editText26);

          // Google accounts have no stored password to check, so the three password fields are
          // locked and the save and delete paths below skip password checks for them.
          if(currentVendor.getLoginType().equals("google")) {
               password.setEnabled(false);
               newPassword.setEnabled(false);
               confirmPassword.setEnabled(false);
          }

          progressBar = view.findViewById(R.id.progressBar6);
          progressBar.setVisibility(View.GONE);

          resendButton = view.findViewById(R.id.button19);
          Button delete = view.findViewById(R.id.button20);

          name.setText(currentVendor.getName());

          // A stored contact of 0 means none is on record; the field then shows the not_available
          // text instead of "0".
          if(Long.toString(currentVendor.getContact()).equals("0"))
               contact.setText(R.string.not_available);
          else
               contact.setText(String.valueOf(currentVendor.getContact()));

          address.setText(currentVendor.getAddress());


          // Validation runs top to bottom and stops at the first failure with a toast. A path that
          // reaches updateVendor or sendOtp returns early, so the progress bar is left showing for
          // the asynchronous step that follows.
          resendButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {


                    // A blank name, contact or address stops the save.
                    if(name.getText().toString().equals("")||
                            contact.getText().toString().equals("")||
                            address.getText().toString().equals("")) {

                         try {
                              Toast.makeText(vendorNavigation, R.string.ensure_no_fields_are_blank, Toast.LENGTH_SHORT).show();
                         } catch (Exception ex) {
                              //do nothing
                         }
                    }
                    else if(address.getText().toString().equalsIgnoreCase("NA")) {
                         // Reached when the address equals NA ignoring case, e.g. "na" or "Na".
                         try {
                              Toast.makeText(vendorNavigation, R.string.enter_a_valid_address, Toast.LENGTH_SHORT).show();
                         } catch (Exception ex) {
                              //do nothing
                         }
                    }
                    // The contact is read as a number below, so only a valid one goes on
                    else if(!new EmailValidator().isValid(contact.getText().toString())) {
                         try {
                              Toast.makeText(vendorNavigation, R.string.enter_a_valid_contact, Toast.LENGTH_SHORT).show();
                         } catch (Exception ex) {
                              //do nothing
                         }
                    }
                    else {
                         progressBar.setVisibility(View.VISIBLE);

                         // For Google accounts only name, contact and address can change, and the
                         // stored password is carried over unchanged.
                         if(currentVendor.getLoginType().equals("google")) {

                              // Skips OTP when a contact is on record and the typed one matches
                              // it. For example, stored 9000000001 with 9000000001 typed updates
                              // at once. Typing 9000000002, or any number while the stored contact
                              // is 0, goes through OTP.
                              if(currentVendor.getContact() != Long.parseLong("0") &&
                                      currentVendor.getContact() == Long.parseLong(contact.getText().toString())) {

                                   updatedVendor.setLoginId(currentVendor.getLoginId());
                                   updatedVendor.setName(name.getText().toString());
                                   updatedVendor.setContact(Long.parseLong(contact.getText().toString()));
                                   updatedVendor.setAddress(address.getText().toString());
                                   // Google users type no password, so the stored one is sent to
                                   // keep it.
                                   updatedVendor.setLoginPass(currentVendor.getLoginPass());

                                   updateVendor(updatedVendor);
                                   return;
                              }
                              else {
                                   EmailValidator emailValidator = new EmailValidator();

                                   if(emailValidator.isValid(contact.getText().toString())) {
                                        updatedVendor.setLoginId(currentVendor.getLoginId());
                                        updatedVendor.setName(name.getText().toString());
                                        updatedVendor.setContact(Long.parseLong(contact.getText().toString()));
                                        updatedVendor.setAddress(address.getText().toString());
                                        updatedVendor.setLoginPass(currentVendor.getLoginPass());
                                        // Nothing is saved here; sendOtp keeps this vendor and
                                        // passes it on once the code is verified.
                                        sendOtp(updatedVendor);
                                        return;
                                   }
                                   else {
                                        try {
                                             Toast.makeText(vendorNavigation, R.string.enter_a_valid_contact, Toast.LENGTH_SHORT).show();
                                        } catch (Exception ex) {
                                             //do nothing
                                        }
                                   }

                              }
                         }
                         else {
                              progressBar.setVisibility(View.VISIBLE);

                              if(name.getText().toString().equals("")||
                                      contact.getText().toString().equals("")||
                                      address.getText().toString().equals("")) {

                                   try {
                                        Toast.makeText(vendorNavigation, R.string.ensure_no_fields_are_blank, Toast.LENGTH_SHORT).show();
                                   } catch (Exception ex) {
                                        //do nothing
                                   }
                              }
                              else {
                                   // For password accounts, the current password must match the
                                   // stored one in every saving branch, and an empty new-password
                                   // field means the password stays as it is.
                                   if (password.getText().toString().equals(currentVendor.getLoginPass()) &&
                                           newPassword.getText().toString().equals("")) {

                                        // The same rule as for Google accounts applies: a known,
                                        // unchanged contact saves directly, and any other contact
                                        // needs OTP.
                                        if(currentVendor.getContact() != Long.parseLong("0") &&
                                                currentVendor.getContact() == Long.parseLong(contact.getText().toString())) {
                                             updatedVendor.setLoginId(currentVendor.getLoginId());
                                             updatedVendor.setName(name.getText().toString());
                                             updatedVendor.setContact(Long.parseLong(contact.getText().toString()));
                                             updatedVendor.setAddress(address.getText().toString());
                                             // The typed current password equals the stored one
                                             // here, so it is resent unchanged.
                                             updatedVendor.setLoginPass(password.getText().toString());

                                             updateVendor(updatedVendor);
                                             return;
                                        }
                                        else {
                                             EmailValidator emailValidator = new EmailValidator();

                                             if(emailValidator.isValid(contact.getText().toString())) {
                                                  updatedVendor.setLoginId(currentVendor.getLoginId());
                                                  updatedVendor.setName(name.getText().toString());
                                                  updatedVendor.setContact(Long.parseLong(contact.getText().toString()));
                                                  updatedVendor.setAddress(address.getText().toString());
                                                  updatedVendor.setLoginPass(password.getText().toString());

                                                  sendOtp(updatedVendor);
                                                  return;
                                             }
                                             else {
                                                  try {
                                                       Toast.makeText(vendorNavigation, R.string.enter_a_valid_contact, Toast.LENGTH_SHORT).show();
                                                  } catch (Exception ex) {
                                                       //do nothing
                                                  }
                                             }

                                        }

                                   } else if (password.getText().toString().equals(currentVendor.getLoginPass()) &&
                                           newPassword.getText().toString().
                                                   equals(confirmPassword.getText().toString())) {

                                        // Only the contact comparison decides here. A contact
                                        // differing from the stored one needs OTP, and an equal
                                        // one is saved with the new password directly.
                                        if(currentVendor.getContact() != Long.parseLong(contact.getText().toString())) {
                                             EmailValidator emailValidator = new EmailValidator();

                                             if(emailValidator.isValid(contact.getText().toString())) {
                                                  updatedVendor.setLoginId(currentVendor.getLoginId());
                                                  updatedVendor.setName(name.getText().toString());
                                                  updatedVendor.setContact(Long.parseLong(contact.getText().toString()));
                                                  updatedVendor.setAddress(address.getText().toString());
                                                  // The new password reaches the server only once the
                                                  // OTP is verified.
                                                  updatedVendor.setLoginPass(newPassword.getText().toString());

                                                  sendOtp(updatedVendor);
                                                  return;
                                             }
                                             else {
                                                  try {
                                                       Toast.makeText(vendorNavigation, R.string.enter_a_valid_contact, Toast.LENGTH_SHORT).show();
                                                  } catch (Exception ex) {
                                                       //do nothing
                                                  }
                                             }
                                        }
                                        else {
                                             updatedVendor.setLoginId(currentVendor.getLoginId());
                                             updatedVendor.setName(name.getText().toString());
                                             updatedVendor.setContact(Long.parseLong(contact.getText().toString()));
                                             updatedVendor.setAddress(address.getText().toString());
                                             updatedVendor.setLoginPass(newPassword.getText().toString());

                                             updateVendor(updatedVendor);
                                             return;
                                        }
                                   } else if (password.getText().toString().equals(currentVendor.getLoginPass()) &&
                                           !newPassword.getText().toString().
                                                   equals(confirmPassword.getText().toString()))
                                        Toast.makeText(vendorNavigation,
                                                R.string.password_not_matching, Toast.LENGTH_SHORT).show();

                                   else if(password.getText().toString().equals(""))
                                        Toast.makeText(vendorNavigation, R.string.enter_password, Toast.LENGTH_SHORT).show();

                                   else if(password.getText().toString().equals(currentVendor.getLoginPass()))
                                        return;

                                   else
                                        Toast.makeText(vendorNavigation, R.string.incorrect_password, Toast.LENGTH_SHORT).show();


                                   progressBar.setVisibility(View.GONE);
                              }
                         }
                    }

                    // Every path that did not return early ends here, so a message-only outcome
                    // hides the progress bar again.
                    progressBar.setVisibility(View.GONE);
               }
          });

          // Password accounts must re-enter the current password before the confirmation dialog
          // appears; Google accounts go straight to the dialog.
          delete.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    if(!currentVendor.getLoginType().equals("google")) {
                         if (password.getText().toString().equals("")) {
                              Toast.makeText(vendorNavigation, R.string.enter_password_to_continue, Toast.LENGTH_SHORT).show();
                              progressBar.setVisibility(View.GONE);
                         } else if (!password.getText().toString().equals(currentVendor.getLoginPass())) {
                              try {
                                   Toast.makeText(vendorNavigation, R.string.incorrect_password, Toast.LENGTH_SHORT).show();
                              } catch (Exception ex) {
                                   //Do Nothing
                              }

                              progressBar.setVisibility(View.GONE);
                         } else {
                              // Deletion runs only from the dialog's confirm button; cancel
                              // dismisses the dialog with no action.
                              AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(vendorNavigation);
                              alertDialogBuilder.setMessage(R.string.do_you_really_want_to_delete);
                              alertDialogBuilder.setPositiveButton(R.string.confirm,
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {

                                                deleteVendor(currentVendor);

                                           }
                                      });

                              alertDialogBuilder.setNegativeButton(R.string.cancel, null);

                              alertDialogBuilder.show();
                         }
                    }
                    else {
                         AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(vendorNavigation);
                         alertDialogBuilder.setMessage(R.string.do_you_really_want_to_delete);
                         alertDialogBuilder.setPositiveButton(R.string.confirm,
                                 new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {

                                           deleteVendor(currentVendor);

                                      }
                                 });

                         alertDialogBuilder.setNegativeButton(R.string.cancel, null);

                         alertDialogBuilder.show();
                    }
               }
          });


          RelativeLayout backLayout = view.findViewById(R.id.backButtonLayout);

          // Returns to the profile view, first storing currentVendor in the intent so the extra
          // holds any changes already saved here.
          backLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                    VendorProfileFragment vendorProfileFragment = new VendorProfileFragment();
                    vendorNavigation.getIntent().putExtra("LoggedVendor", currentVendor);
                    FragmentManager fragmentManager = vendorNavigation.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container_1, vendorProfileFragment);
                    fragmentTransaction.commit();
               }
          });

          return view;
     }

     /**
      * Sends a DELETE for the vendor's id. On success it clears the local session and restarts at
      * MainActivity, and on failure it reloads a fresh edit screen. The id goes in the URL path:
      * id 42 gives server_url followed by vendors/deleteVendor/42.
      */
     private void deleteVendor(final Vendor vendor) {
          progressBar.setVisibility(View.VISIBLE);
          try {
               String url = getString(R.string.server_url) + "vendors/deleteVendor/" + vendor.getVendorId();

               // method 3: DELETE
               StringRequest request = new StringRequest(Request.Method.DELETE, url,
                       new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                 progressBar.setVisibility(View.GONE);

                                 Toast.makeText(getContext(), R.string.profile_deleted, Toast.LENGTH_SHORT).show();

                                 Log.e("Response", response);

                                 // Sign-out and the restart happen only when clearSession returns
                                 // true; otherwise the user stays on this screen after the success
                                 // toast.
                                 if(new SessionStore(getContext()).clearSession()) {
                                      FirebaseAuth.getInstance().signOut();
                                      Intent intent = new Intent(vendorNavigation, MainActivity.class);
                                      // With CLEAR_TOP, if MainActivity is already in the task,
                                      // the activities above it are finished rather than stacked
                                      // on.
                                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                      startActivity(intent);
                                 }
                            }
                       },
                       new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                 progressBar.setVisibility(View.GONE);

                                 Toast.makeText(getContext(), R.string.could_not_delete_profile, Toast.LENGTH_SHORT).show();

                                 // Replacing with a new instance rebuilds the form from the
                                 // intent's currentVendor, so the edit screen resets to the stored
                                 // values.
                                 VendorEditFragment vendorEditFragment = new VendorEditFragment();
                                 vendorNavigation.getIntent().putExtra("LoggedVendor", currentVendor);
                                 FragmentManager fragmentManager = vendorNavigation.getSupportFragmentManager();
                                 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                 fragmentTransaction.replace(R.id.fragment_container_1, vendorEditFragment);
                                 fragmentTransaction.commit();

                                 Log.e("Response", error.toString());
                            }
                       }
               ) {
                    @Override
                    protected Map<String, String> getParams() {
                         Map<String, String> params = new HashMap<>();

                         // Parameters built for the request; the id is also in the URL path.
                         params.put("vendorid", vendor.getVendorId() + "");

                         return params;
                    }
               };

               // getString and requireContext throw IllegalStateException when the fragment is
               // detached, and the surrounding catch then drops the request silently.
               app.maps.AppRequestQueue.get(requireContext()).add(request);
          }catch (Exception e) {
               //do nothing
          }
     }


     /**
      * Locks the save button for about a minute after a code is sent. A background thread relabels
      * it each second from 59 down to 0, and a Timer at 62 seconds restores the edit_profile label
      * and re-enables the button. The thread's 60 ticks end near 60 seconds, so the Timer fires
      * after the last label update.
      */
     private void startResendCountdown() {
          resendButton.setEnabled(false);

          // An array so the Runnable can change it. It is local, so each call runs its own
          // counter.
          final int[] i = {59};

          resendButton.setText(i[0] + ":00");

          Thread t = new Thread(new Runnable() {
               @Override
               public void run() {
                    while (i[0] >= 0) {
                         try {
                              Thread.sleep(1000);
                              // Labels are set on the UI thread. The value is copied first because
                              // i[0] is decremented right after, possibly before the posted
                              // Runnable runs. For example, the first tick shows 59:00 again, and
                              // then i becomes 58.
                              final int remaining = i[0]; vendorNavigation.runOnUiThread(() -> resendButton.setText(remaining + ":00"));
                              i[0]--;
                         } catch (Exception ex) {
                              //Do Nothing
                         }
                    }
               }
          });

          t.start();


          Timer timer = new Timer();
          timer.schedule(new TimerTask() {
                         @Override
                         public void run() {
                              try {
                                   vendorNavigation.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                             resendButton.setText(R.string.edit_profile);
                                             resendButton.setEnabled(true);
                                        }
                                   });
                              }
                              catch (Exception ex) {
                                   //Do Nothing
                              }
                         }
                    },
                  62000);

     }

     /**
      * Shows the OTP dialog and uses its disabled neutral button as a seconds label. Request 1,
      * the first prompt after a code is sent, resets the shared countdown to 58, starts the thread
      * that decrements it and schedules a cancel of otpDialog after 60 seconds. Any other request
      * value only mirrors the running countdown, so prompts reopened after a wrong or empty code
      * show the same remaining time.
      */
     private void showOtpDialog(AlertDialog.Builder builder, int request) {
          otpDialog = builder.create();
          otpDialog.show();

          // getButton returns the neutral button only after show(), so this call must follow it.
          final Button countdownButton = otpDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
          // The button stays disabled: the countdown overwrites its Resend label and its click
          // listener does nothing.
          countdownButton.setEnabled(false);
          Thread t;

          if(request == 1) {
               // Replacing the array restarts the count at 58 for every thread reading the field,
               // including mirror threads of earlier prompts, since they read the field on each
               // loop.
               countdown = new int[] {58};

               countdownButton.setText(countdown[0] + ":00");

               t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                         // Ticks once per second from 58 down to 0, 59 ticks in all, and exits
                         // when the count reaches -1. The first tick shows 58 again because the
                         // decrement follows the label update.
                         while (countdown[0] >= 0) {
                              try {
                                   Thread.sleep(1000);
                                   final int remaining = countdown[0]; vendorNavigation.runOnUiThread(() -> countdownButton.setText(remaining + ":00"));
                                   countdown[0]--;
                              } catch (Exception ex) {
                                   //Do Nothing
                              }
                         }
                    }
               });


               t.start();
               Timer timer = new Timer();
               // Fires at 60 seconds, matching the 60-second verification timeout in sendOtp. It
               // reads otpDialog when it fires, so it closes whichever prompt is open at that
               // moment.
               timer.schedule(new TimerTask() {
                              @Override
                              public void run() {
                                   try {
                                        vendorNavigation.runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                  otpDialog.cancel();

                                             }
                                        });
                                   } catch (Exception ex) {
                                        //Do Nothing
                                   }
                              }
                         },
                       60000);
          }
          else {


               // Starts from whatever the first prompt's thread has left, e.g. 30 if the code was
               // rejected after 28 seconds.
               countdownButton.setText(countdown[0] + ":00");

               // Only mirrors the countdown that is already running
               t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                         // Never decrements, so it loops until the first prompt's thread drives
                         // the count below 0; if that has already happened, the loop does not run
                         // at all.
                         while (countdown[0] >= 0) {
                              try {
                                   Thread.sleep(1000);
                                   final int remaining = countdown[0]; vendorNavigation.runOnUiThread(() -> countdownButton.setText(remaining + ":00"));
                              } catch (Exception ex) {
                                   //Do Nothing
                              }
                         }
                    }
               });

               t.start();
          }
     }

     /**
      * Sends the edited fields to the server as a PUT keyed by the login id in the URL: login id
      * abc gives server_url followed by vendors/updateVendor/abc. On success it copies the saved
      * fields into currentVendor and opens the profile fragment. On failure it reloads a fresh
      * edit screen from the unchanged currentVendor. It is package-visible because
      * OtpVerifyCompleteListener calls it after verification.
      */
     final void updateVendor(final Vendor vendor) {
          try {
               String url = getString(R.string.server_url) + "vendors/updateVendor/" + vendor.getLoginId();

               // method 2: PUT
               StringRequest request = new StringRequest(Request.Method.PUT, url,
                       new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                 progressBar.setVisibility(View.GONE);

                                 Toast.makeText(getContext(), R.string.profile_updated, Toast.LENGTH_SHORT).show();

                                 VendorProfileFragment vendorProfileFragment = new VendorProfileFragment();

                                 // Only the four sent fields are copied; the other fields of
                                 // currentVendor, such as the vendor id and login type, stay as
                                 // they were.
                                 currentVendor.setName(vendor.getName());
                                 currentVendor.setContact(vendor.getContact());
                                 currentVendor.setAddress(vendor.getAddress());
                                 currentVendor.setLoginPass(vendor.getLoginPass());

                                 // Storing the updated vendor on the intent before the swap makes
                                 // the extra reflect the saved values when the next fragment
                                 // starts.
                                 vendorNavigation.getIntent().putExtra("LoggedVendor", currentVendor);
                                 FragmentManager fragmentManager = vendorNavigation.getSupportFragmentManager();
                                 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                 fragmentTransaction.replace(R.id.fragment_container_1, vendorProfileFragment);
                                 fragmentTransaction.commit();

                                 Log.e("Response", response);
                            }
                       },
                       new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                 progressBar.setVisibility(View.GONE);

                                 Toast.makeText(getContext(), R.string.could_not_update_profile, Toast.LENGTH_SHORT).show();

                                 // The form is rebuilt from currentVendor, which this path does
                                 // not change, so the typed edits are discarded.
                                 VendorEditFragment vendorEditFragment = new VendorEditFragment();
                                 vendorNavigation.getIntent().putExtra("LoggedVendor", currentVendor);
                                 FragmentManager fragmentManager = vendorNavigation.getSupportFragmentManager();
                                 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                 fragmentTransaction.replace(R.id.fragment_container_1, vendorEditFragment);
                                 fragmentTransaction.commit();

                                 Log.e("Response", error.toString());
                            }
                       }
               ) {
                    @Override
                    protected Map<String, String> getParams() {
                         // Form fields for the PUT body. Adding "" turns the contact number and
                         // any null value into text, so a null becomes "null".
                         Map<String, String> params = new HashMap<>();

                         params.put("name", vendor.getName() + "");
                         params.put("contact", vendor.getContact() + "");
                         params.put("address", vendor.getAddress() + "");
                         params.put("loginpass", vendor.getLoginPass() + "");

                         return params;
                    }
               };

               // Uses the same silent catch as deleteVendor when the fragment is detached.
               app.maps.AppRequestQueue.get(requireContext()).add(request);

          }catch (Exception e) {
               //do nothing
          }
     }

     /**
      * Starts Firebase phone verification for the new contact with a +91 prefix and a 60-second
      * timeout, e.g. contact 9000000001 becomes +919000000001. The callbacks capture the vendor
      * and hand it to promptOtp once a code is sent. Only onCodeSent moves the flow forward; the
      * completion callback takes no action.
      */
     private void sendOtp(final Vendor vendor) {
          PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks =
                  new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                       @Override
                       public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                            //Do Nothing
                       }

                       @Override
                       public void onVerificationFailed(FirebaseException e) {
                            // Hides the progress bar left on by the save handler's early return.
                            progressBar.setVisibility(View.GONE);
                            try {
                                 Toast.makeText(getContext(), R.string.could_not_send_otp_message, Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                 //Do Nothing
                            }
                       }

                       @Override
                       public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken token) {
                            // Stored before promptOtp so VerifyOtpListener can build the
                            // credential from it.
                            verificationId = s;

                            // Both countdowns start here: the save button's at 59, and the
                            // dialog's at 58 through promptOtp with request 1.
                            startResendCountdown();
                            promptOtp(vendor, 1);
                       }
                  };

          PhoneAuthOptions options =
                  PhoneAuthOptions.newBuilder(firebaseAuth)
                          .setPhoneNumber("+91" + vendor.getContact())       // Phone number to verify
                          .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                          .setActivity(vendorNavigation)                 // Activity
                          .setCallbacks(callbacks)          // OnVerificationStateChangedCallbacks
                          .build();
          // The request is asynchronous; results arrive only through the callbacks above.
          PhoneAuthProvider.verifyPhoneNumber(options);

          try {
               Toast.makeText(getContext(), R.string.sending_otp_message, Toast.LENGTH_SHORT).show();
          }
          catch (Exception ex) {
               //Do Nothing
          }
     }

     /**
      * Builds a non-cancelable OTP dialog with a numeric field. Verify hands the field and vendor
      * to VerifyOtpListener, Cancel closes the dialog, and the neutral button serves only as the
      * countdown label. The i value goes to showOtpDialog, where 1 starts a new countdown and
      * other values follow the running one.
      */
     final void promptOtp(final Vendor vendor, int i) {
          AlertDialog.Builder alertDailogBuilder = new AlertDialog.Builder(vendorNavigation);
          // Back presses and outside touches cannot dismiss it, so it closes only through a
          // button, the 60-second timer or a cancel from the listeners.
          alertDailogBuilder.setCancelable(false);
          alertDailogBuilder.setTitle("OTP");
          alertDailogBuilder.setMessage(R.string.enter_your_otp);

          final EditText otp = new EditText(vendorNavigation);
          // Shows a number keypad only; the text still reaches getCredential as a String.
          otp.setInputType(InputType.TYPE_CLASS_NUMBER);
          alertDailogBuilder.setView(otp);

          alertDailogBuilder.setPositiveButton(R.string.verify, new VerifyOtpListener(this, otp, vendor));

          alertDailogBuilder.setNegativeButton(R.string.cancel,
                  new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                            // Cancelling drops the pending update, and nothing is sent to the
                            // server.
                            dialog.cancel();
                       }
                  });

          alertDailogBuilder.setNeutralButton("Resend",
                  new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                            //Do Nothing
                       }
                  });

          showOtpDialog(alertDailogBuilder, i);
     }

}
