/*
 * Shows the logged-in customer's profile from the LoggedCustomer extra of the host activity's
 * intent. A contact or vendor id of zero is displayed as not available. Buttons open vendor
 * details or the edit screen by replacing fragment_container_2 after writing the customer back
 * into the intent; the address row starts a separate activity instead. Tapping the phone or mail
 * row hands the displayed text to the dialer or a mail app. Sign-out asks for confirmation, clears
 * the stored session and Firebase auth, and restarts the main activity.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseAuth;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.R;

import app.maps.SessionStore;
import models.Customer;
import models.Delivery;

public class CustomerProfileFragment extends Fragment {

    private Customer customer = new Customer();
    /**
     * Reused across taps; openAddresses sets only the customer id on it before passing it to
     * CustomerAddress.
     */
    private final Delivery deliveryData = new Delivery();
    private ProgressBar progressBar;

    /**
     * Also sets AddressAdded to false in the shared intent, a flag the edit screen can read to
     * tell how it was opened.
     */
    private void openEditProfile(View view){

        CustomerEditFragment customerEditFragment = new CustomerEditFragment();

        Intent intent = requireActivity().getIntent();

        intent.putExtra("LoggedCustomer", customer);
        intent.putExtra("AddressAdded",false);

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_2, customerEditFragment);
        transaction.commit();
    }

    private void openAddresses(View view){

        // Delivery carries the customer id as a String, so the int id is converted here.
        deliveryData.setCustomerId(String.valueOf(customer.getCustomerId()));
        // The Delivery object goes as a Serializable extra under the key "delivery", so
        // CustomerAddress receives a copy, not this instance.
        startActivity(new Intent(requireContext(), CustomerAddress.class).putExtra("delivery",deliveryData));

    }

    private void onPhoneClicked(TextView textView, View view){

        // With no stored number the row shows the not-available text, which is nothing to dial
        if (customer.getContact() == 0)
            return;
        String phone = textView.getText().toString();
        dialNumber(phone);
    }

    private void onMailClicked(TextView textView, View view){
        // The mail row shows the customer's loginId, so that value becomes the mailto address.
        String email = textView.getText().toString();
        sendEmail(email);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     * If no app handles the intent, startActivity throws and the catch drops it.
     */
    private void dialNumber(String phone){
        try{
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            startActivity(phoneIntent);
        }
        catch (Exception e){
        }
    }

    private void sendEmail(String mail){
        try{
            // ACTION_VIEW with a mailto URI lets any mail app that handles it open a draft to that
            // address; a failure is dropped as with dialing.
            Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+mail));
            startActivity(mailIntent);
        }
        catch (Exception e){
        }
    }

    /**
     * The dialog arguments are unused. Firebase sign-out and the restart happen only when
     * clearSession reports success.
     */
    private void signOut(DialogInterface dialogInterface, int i){

        progressBar.setVisibility(View.VISIBLE);

        SessionStore sessionStore = new SessionStore(requireContext());
        if(sessionStore.clearSession()){
            FirebaseAuth.getInstance().signOut();
            progressBar.setVisibility(View.GONE);

            // Start the main screen on a fresh task so the user cannot navigate back
            Intent intent = new Intent(requireContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void openVendorDetails(View view){

        VendorDetailsFragment vendorDetailsFragment = new VendorDetailsFragment();

        Intent intent = requireActivity().getIntent();
        intent.putExtra("LoggedCustomer", customer);

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_2, vendorDetailsFragment);
        transaction.commit();

    }

    private void confirmSignOut(View view){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setMessage(R.string.are_you_sure_you_want_to_sign_out);
        // The negative button has no listener, so Cancel just dismisses the dialog.
        alertDialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> signOut(dialog, which));
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Intent intent = requireActivity().getIntent();

        View view = inflater.inflate(R.layout.fragment_customer_profile, container, false);

        // Read after inflating; every field below dereferences customer, so the activity must have
        // put a LoggedCustomer extra.
        customer = (Customer) intent.getSerializableExtra("LoggedCustomer");

        TextView name = view.findViewById(R.id.textView42);
        TextView phone = view.findViewById(R.id.textView43);
        TextView mail = view.findViewById(R.id.textView44);
        TextView address = view.findViewById(R.id.textView45);
        TextView customerIdText = view.findViewById(R.id.textView48);
        TextView vendorId = view.findViewById(R.id.textView49);

        Button getVendor = view.findViewById(R.id.button17);
        Button edit = view.findViewById(R.id.button11);
        Button logout = view.findViewById(R.id.button13);

        progressBar = view.findViewById(R.id.progressBar8);
        progressBar.setVisibility(View.GONE);

        name.setText(customer.getName());

        // Comparing the decimal string with "0" is the same as checking for contact 0, which is
        // the value onPhoneClicked also treats as no number.
        if(Long.toString(customer.getContact()).equals("0")){
            phone.setText(R.string.not_available);
        }
        else{
            phone.setText(Long.toString(customer.getContact()));
        }

        mail.setText(customer.getLoginId());
        address.setText(customer.getAddress());
        customerIdText.setText(Integer.toString(customer.getCustomerId()));

        // Vendor id 0 is treated as no assigned vendor; for example an id of 12 displays as "12".
        String vendorIdText = String.valueOf(customer.getVendorId());

        if(vendorIdText.equals("0")){
            vendorId.setText(requireContext().getResources().getString(R.string.not_available));
        }
        else{
            vendorId.setText(vendorIdText);
        }

        getVendor.setOnClickListener(v -> openVendorDetails(v));

        logout.setOnClickListener(v -> confirmSignOut(v));

        edit.setOnClickListener(v -> openEditProfile(v));

        RelativeLayout showAddressLayout = view.findViewById(R.id.showCustomerAddressLayout);
        showAddressLayout.setOnClickListener(v -> openAddresses(v));

        final LinearLayout contactLayout = view.findViewById(R.id.contactLayout);
        final LinearLayout mailLayout = view.findViewById(R.id.mailLayout);

        // The TextView is passed in so the handler uses what the row shows at tap time.
        contactLayout.setOnClickListener(v -> onPhoneClicked(phone, v));

        mailLayout.setOnClickListener(v -> onMailClicked(mail, v));

        return view;
    }
}
