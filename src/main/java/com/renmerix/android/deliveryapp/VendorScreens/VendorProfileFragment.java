/*
 * Profile screen for the logged-in vendor. It reads the Vendor from the host activity's intent and
 * fills its text views from it. An availability switch sends the chosen state to the server with a
 * PUT. loggedVendor is updated, and written back into the host's intent, only after the server
 * accepts the change. On failure the switch is put back without sending another request. A vendor
 * whose contact is 0 cannot change availability or dial. Other buttons open the edit and customers
 * screens (putting the vendor back into the intent first), open the dialer or a mail app, or sign
 * out after confirmation by clearing the stored session and Firebase auth and returning to
 * MainActivity.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Vendor;
import app.maps.SessionStore;
import app.maps.AppRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class VendorProfileFragment extends Fragment
{
    private ProgressBar progressBar;
    private Switch availabilitySwitch;
    /**
     * The host, kept so that an answer arriving after this fragment has left still updates its intent.
     */
    private VendorNavigation vendorNavigation;
    /**
     * Replaced in onCreateView by the vendor from the activity intent. The availability callbacks
     * change it, and navigation hands it on through the intent.
     */
    private Vendor loggedVendor = new Vendor();

    /**
     * Only the dialog's Confirm button signs out. Cancel just closes the dialog.
     */
    private void showSignOutDialog(View view)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setMessage(R.string.are_you_sure_you_want_to_sign_out);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> signOut(dialog, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Puts the current vendor into the intent first, because VendorEditFragment is expected to
     * read it from there, as this fragment does.
     */
    private void openEditFragment(View view)
    {
        Fragment newFragment=new VendorEditFragment();
        getActivity().getIntent().putExtra("LoggedVendor",loggedVendor);
        androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_1, newFragment);
        transaction.commit();
    }

    /**
     * Passes the number the view shows. A vendor without contact has none to dial.
     */
    private void dialPhone(TextView contactText, View view)
    {
        // Checks the stored number instead of the text, because when the contact is 0 the view
        // shows the not_available string, not a number.
        if (loggedVendor.getContact() == 0)
            return;
        dial(contactText.getText().toString());
    }

    /**
     * The email view shows the vendor's login id, so the mail is addressed to that login id.
     */
    private void sendEmail(TextView emailText, View view)
    {
        composeEmail(emailText.getText().toString());
    }

    /**
     * Success callback for updateAvailability. The Toast is in a try because getContext() returns
     * null once the fragment is detached, and makeText would then throw. The later steps still run
     * so the vendor state is kept.
     */
    private void onStatusUpdated(boolean available, String response)
    {
        try
        {
            Toast.makeText(getContext(), R.string.status_updated, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {

        }
        progressBar.setVisibility(View.GONE);
        // Only now, after the server agreed, does the local vendor take the new value. That makes
        // it the state to fall back to if a later request fails.
        loggedVendor.setAvailable(available);
        vendorNavigation.getIntent().putExtra("LoggedVendor",loggedVendor);
        Log.e("Response",response);
    }

    private void onStatusError(VolleyError error)
    {
        try
        {
            Toast.makeText(getContext(), R.string.could_not_update_vendor_status, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {

        }
        progressBar.setVisibility(View.GONE);
        // The switch goes back to the saved state without sending it again
        availabilitySwitch.setOnCheckedChangeListener(null);
        // loggedVendor still holds the last value the server confirmed, because only
        // onStatusUpdated changes it.
        availabilitySwitch.setChecked(loggedVendor.isAvailable());
        // Reattaches the same handler that onCreateView set, this time as a method reference.
        availabilitySwitch.setOnCheckedChangeListener(this::onAvailabilityChanged);
        Log.e("Response",error.toString());
    }

    private void dial(String dialNo)
    {
        try
        {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call. If no app can handle the intent, startActivity throws, which the
            // catch absorbs.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNo));
            startActivity(phoneIntent);
        }
        catch (Exception e)
        {

        }
    }

    private void composeEmail(String email)
    {
        try
        {
            // A mailto: URI with ACTION_VIEW asks the system for a mail app addressed to this
            // email.
            Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email));
            startActivity(mailIntent);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sends the availability as text: "" + true + "" gives "true" and false gives "false". The
     * request goes to the vendor's login id, and its two callbacks either keep the new state or
     * roll the switch back.
     */
    private void updateAvailability(boolean available)
    {
        try
        {
            String apiEndpoint=getString(R.string.server_url) + "vendors/updateVendor/"+loggedVendor.getLoginId();
            StringRequest request = new StringRequest(Request.Method.PUT, apiEndpoint,
                    response -> onStatusUpdated(available, response), error -> onStatusError(error))
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> addString = new HashMap<>();
                    addString.put("available", ""+available+"");
                    return addString;
                }
            };
            AppRequestQueue.get(requireContext()).add(request);
        }
        catch (Exception e)
        {

        }
    }
    private void signOut(DialogInterface dialog, int which)
    {
        progressBar.setVisibility(View.VISIBLE);
        SessionStore sessionStore = new SessionStore(getContext());
        // The Firebase sign-out and the move to MainActivity only happen when the local session
        // was cleared successfully.
        if (sessionStore.clearSession())
        {
            FirebaseAuth.getInstance().signOut();
            progressBar.setVisibility(View.GONE);
            Intent intent=new Intent(getContext(), MainActivity.class);
            // CLEAR_TOP together with NEW_TASK starts MainActivity in a new task when none exists,
            // and otherwise clears the activities above an existing MainActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    /**
     * Long.toString(contact).equals("0") is true only when the contact is 0. Such a vendor is
     * forced to unavailable and asked to complete their profile; no request is sent.
     */
    private void onAvailabilityChanged(CompoundButton buttonView, boolean checked)
    {
        if(Long.toString(loggedVendor.getContact()).equals("0"))
        {
            buttonView.setChecked(false);
            try
            {
                Toast.makeText(getContext(), R.string.update_profile_and_try_again, Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {

            }
        }
        else
        {
            // The spinner stays visible until either onStatusUpdated or onStatusError hides it.
            progressBar.setVisibility(View.VISIBLE);
            if(checked)
            {
                updateAvailability(true);
            }
            else
            {
                updateAvailability(false);
            }
        }
    }
    private void openCustomers(View view)
    {
        Fragment newFragment=new VendorCustomersFragment();
        getActivity().getIntent().putExtra("LoggedVendor",loggedVendor);
        androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_1, newFragment);
        transaction.commit();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The host activity must be a VendorNavigation; any other host makes this cast throw.
        vendorNavigation = (VendorNavigation) getActivity();
        loggedVendor=(Vendor)getActivity().getIntent().getSerializableExtra("LoggedVendor");
        View view=inflater.inflate(R.layout.fragment_vendor_profile,container,false);
        TextView nameText=(TextView)view.findViewById(R.id.textView15);
        TextView emailText=(TextView)view.findViewById(R.id.textView17);
        TextView contactText=(TextView)view.findViewById(R.id.textView19);
        TextView pinText=(TextView)view.findViewById(R.id.textView21);
        TextView vendorIdText=(TextView)view.findViewById(R.id.textView26);
        TextView addressText=(TextView)view.findViewById(R.id.textView45);
        availabilitySwitch=(Switch)view.findViewById(R.id.switch2);
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar4);
        Button editButton=(Button)view.findViewById(R.id.button6);
        Button signOutButton=(Button)view.findViewById(R.id.button12);
        progressBar.setVisibility(View.GONE);
        nameText.setText(loggedVendor.getName());
        emailText.setText(loggedVendor.getLoginId());
        addressText.setText(loggedVendor.getAddress());
        // A contact of 0 means none was entered, so a placeholder is shown instead of the digit 0.
        if(Long.toString(loggedVendor.getContact()).equals("0"))
        {
            contactText.setText(R.string.not_available);
        }
        else
        {
            contactText.setText(Long.toString(loggedVendor.getContact()));
        }
        pinText.setText(Integer.toString(loggedVendor.getPin()));
        vendorIdText.setText(Integer.toString(loggedVendor.getVendorId()));
        // The switch is set before its listener is attached, so showing the saved state does not
        // send a request.
        availabilitySwitch.setChecked(loggedVendor.isAvailable());
        availabilitySwitch.setOnCheckedChangeListener((buttonView, checked) ->
        {
            onAvailabilityChanged(buttonView, checked);
        });
        Button customersButton = (Button) view.findViewById(R.id.button5);
        customersButton.setOnClickListener((v)->
        {
            openCustomers(v);
        });
        editButton.setOnClickListener((v)->
        {
            openEditFragment(v);
        });
        signOutButton.setOnClickListener((v)->
        {
            showSignOutDialog(v);
        });
        LinearLayout call=(LinearLayout)view.findViewById(R.id.contactLayout);
        LinearLayout sendMail=(LinearLayout)view.findViewById(R.id.mailLayout);
        call.setOnClickListener((v)->
        {
            dialPhone(contactText,v);
        });
        sendMail.setOnClickListener((v)->
        {
            sendEmail(emailText,v);
        });
        return view;
    }
}
