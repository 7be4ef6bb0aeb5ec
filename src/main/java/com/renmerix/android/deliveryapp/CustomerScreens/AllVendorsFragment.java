/*
 * Shows the logged-in customer a list of vendors fetched from the server. onCreateView reads the
 * customer from the host activity's intent, builds the list and calls fetchVendors, which sends
 * one GET through the shared request queue. The success listener parses the JSON array into Vendor
 * objects and keeps only those with a non-zero pin and contact. It appends them to vendorList and
 * notifies the adapter, and both listeners set the status text and hide the progress bar. The back
 * and refresh buttons write the customer back into the activity intent and replace the container
 * with a new fragment, so a refresh means a fresh instance that fetches into its own empty list.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renmerix.android.deliveryapp.R;

import models.Customer;
import models.Vendor;
import app.maps.AppRequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllVendorsFragment extends Fragment {

    /**
     * Replaced in onCreateView by the LoggedCustomer extra from the activity intent; the new
     * Customer only stands until then.
     */
    private Customer customer = new Customer();
    private TextView emptyMessage;
    private RelativeLayout backButtonLayout;
    private RelativeLayout refreshButtonLayout;
    private ProgressBar progressBar;

    private VendorCustomerAdapter vendorCustomerAdapter = null;
    private RecyclerView recyclerView = null;
    /**
     * The adapter gets this same list object, so the listener appends to it in place and calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private List<Vendor> vendorList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds and queues the request, then returns at once; the listeners run later on the main
     * thread and fill the views that onCreateView has set up by then.
     */
    private void fetchVendors(){

        try{

            // The endpoint path is appended to the base URL from the server_url string resource,
            // which is expected to end with a slash.
            String SERVER_URL = getString(R.string.server_url) + "vendors/getAllVendors/";
            Response.Listener<String> successListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try{
                        JSONArray jsonArray = new JSONArray(s);

                        // An empty array shows no_vendors_available. If every vendor is filtered
                        // out below, the list stays empty and the same message is shown.
                        if(jsonArray.length() == 0){
                            emptyMessage.setText(R.string.no_vendors_available);
                            emptyMessage.setVisibility(View.VISIBLE);
                        }
                        else{

                            // getString, getLong and getInt throw JSONException on a missing or
                            // mistyped key, which ends the loop and lands in the catch below with
                            // the check_network message.
                            for(int i=0; i<jsonArray.length(); i++){

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Vendor vendorObject = new Vendor();

                                vendorObject.setLoginId(jsonObject.getString("loginid"));
                                vendorObject.setName(jsonObject.getString("name"));
                                vendorObject.setContact(jsonObject.getLong("contact"));
                                vendorObject.setVendorId(jsonObject.getInt("vendorid"));
                                vendorObject.setAddress(jsonObject.getString("address"));
                                vendorObject.setPin(jsonObject.getInt("pin"));

                                // Only list vendors that have both a pin and a contact number
                                if(vendorObject.getPin() == 0 || vendorObject.getContact() == 0){
                                    continue;
                                }

                                vendorList.add(vendorObject);
                            }

                            // Runs once after the loop, so the whole batch reaches the adapter
                            // together; emptyMessage is hidden and shown again only if no vendor
                            // passed the filter.
                            vendorCustomerAdapter.notifyDataSetChanged();
                            emptyMessage.setVisibility(View.GONE);
                            if (vendorList.isEmpty()) {
                                emptyMessage.setText(R.string.no_vendors_available);
                                emptyMessage.setVisibility(View.VISIBLE);
                            }
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                    catch (Exception e){
                        // JSON that is not an array, or any item that fails to parse, is reported
                        // with the same network message as a transport error.
                        emptyMessage.setText(R.string.check_network);
                        emptyMessage.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    emptyMessage.setText(R.string.check_network);
                    emptyMessage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            };

            // A Volley StringRequest hands the raw body to the listener, which does its own JSON
            // parsing.
            StringRequest request = new StringRequest(Request.Method.GET, SERVER_URL, successListener, errorListener);
            // Every fetch goes to the app's one request queue.
            AppRequestQueue.get(requireContext()).add(request);

        }
        catch (Exception e){

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Intent intent = requireActivity().getIntent();

        customer = (Customer) intent.getSerializableExtra("LoggedCustomer");

        View view = inflater.inflate(R.layout.fragment_customer_all_vendors_list, container, false);

        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        emptyMessage = view.findViewById(R.id.textView53);
        emptyMessage.setVisibility(View.GONE);
        emptyMessage.setText(R.string.retrieving_vendors);
        emptyMessage.setVisibility(View.VISIBLE);

        // Called before the adapter and progress bar are assigned below; this works because Volley
        // delivers results on the main thread, which is busy until onCreateView returns.
        fetchVendors();

        // The adapter also receives the customer, presumably to pass on when a vendor row is used.
        vendorCustomerAdapter = new VendorCustomerAdapter(vendorList, requireContext(), customer);
        recyclerView.setAdapter(vendorCustomerAdapter);

        backButtonLayout = view.findViewById(R.id.backButtonLayout);
        refreshButtonLayout = view.findViewById(R.id.refreshButtonLayout);
        // The customer is put back into the activity intent because the next fragment reads
        // LoggedCustomer from there in its own onCreateView.
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                VendorDetailsFragment vendorDetailsFragment = new VendorDetailsFragment();

                Intent intent = requireActivity().getIntent();
                intent.putExtra("LoggedCustomer", customer);

                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_2, vendorDetailsFragment);
                transaction.commit();

            }
        });

        // No back stack entry is added, so the refresh swaps in a new AllVendorsFragment whose
        // onCreateView runs a new fetch.
        refreshButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AllVendorsFragment allVendorsFragment = new AllVendorsFragment();

                Intent intent = requireActivity().getIntent();
                intent.putExtra("LoggedCustomer", customer);

                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_2, allVendorsFragment);
                transaction.commit();
            }
        });

        progressBar = view.findViewById(R.id.progressBar20);

        return view;
    }
}
