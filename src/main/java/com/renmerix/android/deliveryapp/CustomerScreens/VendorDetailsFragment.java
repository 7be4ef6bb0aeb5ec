/*
 * Shows the vendor assigned to the logged-in customer, fetched by vendor id from the server.
 * onCreateView binds the five text rows and the progress bar before calling fetchVendorDetails,
 * which queues a GET on the shared request queue. A successful response goes to showVendorDetails,
 * which fills the rows from the first array element and shows zero values as not available. A
 * transport error goes to onVendorError, and any parse failure ends in showError, which puts the
 * could-not-retrieve text in every row. Buttons swap in the vendor list, the customer profile or a
 * fresh copy of this screen, writing the customer back into the activity intent each time.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renmerix.android.deliveryapp.R;

import models.Customer;
import models.Vendor;
import app.maps.AppRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorDetailsFragment extends Fragment {

    private Customer customer = new Customer();
    private TextView name;
    private TextView contact;
    private TextView mail;
    private TextView address;
    private TextView vendorId;
    /**
     * Formatted display values set in showVendorDetails; they start empty and are only read there.
     */
    private String contactResponse = "";
    private String vendorIdResponse = "";
    private ProgressBar progressBar;

    /**
     * Dials whatever text the contact row holds at tap time, after the fetch has filled it in.
     */
    private void onContactClick(View view){
        String phone = contact.getText().toString();
        dialNumber(phone);
    }

    private void onMailClick(View view){
        String email = mail.getText().toString();
        sendEmail(email);
    }

    private void openAllVendors(View view){

        AllVendorsFragment allVendorFragment = new AllVendorsFragment();

        Intent intent = requireActivity().getIntent();
        intent.putExtra("LoggedCustomer", customer);

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_2, allVendorFragment);
        transaction.commit();

    }

    private void openProfile(View view){

        CustomerProfileFragment customerProfileFragment = new CustomerProfileFragment();
        Intent intent = requireActivity().getIntent();
        intent.putExtra("LoggedCustomer", customer);

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_2, customerProfileFragment);
        transaction.commit();
    }

    /**
     * Replacing this screen with a new instance reruns onCreateView, which starts a new fetch.
     */
    private void refreshDetails(View view){

        VendorDetailsFragment vendorDetailsFragment = new VendorDetailsFragment();
        Intent intent = requireActivity().getIntent();
        intent.putExtra("LoggedCustomer", customer);

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_2, vendorDetailsFragment);
        transaction.commit();
    }

    /**
     * Opens the dialer with the number prefilled; a missing handler app makes startActivity throw,
     * and the catch drops it.
     */
    private void dialNumber(String value){

        try{
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
            startActivity(intent);

        }
        catch (Exception e){
        }
    }

    private void sendEmail(String value){

        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+value));
            startActivity(intent);
        }
        catch (Exception e){
        }
    }

    /**
     * Overwrites all five rows, so stale or partial values from an earlier attempt are not left on
     * screen.
     */
    private void showError(){
        name.setText(R.string.could_not_retrieve);
        contact.setText(R.string.could_not_retrieve);
        mail.setText(R.string.could_not_retrieve);
        address.setText(R.string.could_not_retrieve);
        vendorId.setText(R.string.could_not_retrieve);

        progressBar.setVisibility(View.GONE);
    }

    /**
     * A failure while building the request, such as a null customer, is caught here and shown with
     * showError right away. Any failure after the request is queued reaches onVendorError instead.
     */
    private void fetchVendorDetails(Customer customer){

        try{

            // The vendor id goes in as the last path segment; for vendor 7 the path ends in
            // readVendorById/7.
            String serverURL = getString(R.string.server_url) + "vendors/readVendorById/"+customer.getVendorId();
            Response.Listener<String> successListener = (String s) -> {
                showVendorDetails(s);
            };

            Response.ErrorListener errorListener = (VolleyError volleyError) -> {
                onVendorError(volleyError);
            };

            StringRequest request = new StringRequest(Request.Method.GET, serverURL, successListener, errorListener);
            // Every fetch goes to the app's one request queue.
            AppRequestQueue.get(requireContext()).add(request);
        }
        catch (Exception e){
            showError();
        }
    }

    private void showVendorDetails(String response){
        try {
            Vendor vendor = new Vendor();
            JSONArray jsonArray = new JSONArray(response);
            // Only the first element is used; an empty array makes getJSONObject throw, which goes
            // to the catch and shows the error state.
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            vendor.setName(jsonObject.getString("name"));
            vendor.setContact(jsonObject.getLong("contact"));
            vendor.setAddress(jsonObject.getString("address"));
            vendor.setLoginId(jsonObject.getString("loginid"));
            vendor.setVendorId(jsonObject.getInt("vendorid"));
            vendor.setPin(jsonObject.getInt("pin"));

            // contactResponse holds the contact and vendorIdResponse holds the pin; a zero in
            // either becomes the not_available text before display.
            contactResponse = Long.toString(vendor.getContact());
            vendorIdResponse = Integer.toString(vendor.getPin());

            if(contactResponse.equals("0")){
                contactResponse = requireContext().getResources().getString(R.string.not_available);
            }

            if(vendorIdResponse.equals("0")){
                vendorIdResponse = requireContext().getResources().getString(R.string.not_available);
            }

            name.setText(vendor.getName());
            contact.setText(contactResponse);
            mail.setText(vendor.getLoginId());
            address.setText(vendor.getAddress());
            vendorId.setText(vendorIdResponse);
            progressBar.setVisibility(View.GONE);

            // requireContext throws IllegalStateException if the fragment has been detached while
            // the request was in flight, so the toast is wrapped to keep that from escaping the
            // listener.
            try{
                Toast.makeText(requireContext(), R.string.vendor_details_retrieved, Toast.LENGTH_SHORT).show();
            }
            catch (Exception e){
            }

            progressBar.setVisibility(View.GONE);
        }
        catch (Exception e){

            try{
                Toast.makeText(requireContext(), R.string.could_not_retrieve_vendor_details, Toast.LENGTH_SHORT).show();
            }
            catch (Exception ex){
            }
            // Runs even if the toast failed, so the rows always leave the loading state after a
            // parse error.
            showError();
        }
    }

    /**
     * The VolleyError itself is not inspected; timeouts, HTTP errors and no connection all lead to
     * the same toast and error rows.
     */
    private void onVendorError(VolleyError volleyError){
        try{
            Toast.makeText(requireContext(), R.string.could_not_retrieve_vendor_details, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
        }

        showError();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Intent intent = requireActivity().getIntent();
        customer = (Customer) intent.getSerializableExtra("LoggedCustomer");

        View view = inflater.inflate(R.layout.fragment_customer_vendor, container, false);

        name = view.findViewById(R.id.textView69);
        contact = view.findViewById(R.id.textView70);
        mail = view.findViewById(R.id.textView71);
        address = view.findViewById(R.id.textView72);
        vendorId = view.findViewById(R.id.textView73);
        progressBar = view.findViewById(R.id.progressBar7);

        LinearLayout contactLayout = view.findViewById(R.id.contactLayout);
        LinearLayout mailLayout = view.findViewById(R.id.mailLayout);

        contactLayout.setOnClickListener(v -> onContactClick(v));
        mailLayout.setOnClickListener(v -> onMailClick(v));

        Button getAllVendors = view.findViewById(R.id.button21);
        getAllVendors.setOnClickListener(v -> openAllVendors(v));

        RelativeLayout backButtonLayout = view.findViewById(R.id.backButtonLayout);
        RelativeLayout refreshButtonLayout = view.findViewById(R.id.refreshButtonLayout);

        backButtonLayout.setOnClickListener(v -> openProfile(v));

        refreshButtonLayout.setOnClickListener(v -> refreshDetails(v));

        // Called last so that every view showError touches is already bound if building the
        // request fails synchronously.
        fetchVendorDetails(customer);

        return view;
    }
}
