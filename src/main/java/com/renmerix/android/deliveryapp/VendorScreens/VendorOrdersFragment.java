/*
 * Shows a vendor's pending deliveries in a list. onCreateView reads the logged-in vendor from the
 * hosting activity's intent, builds the views and starts a GET request. Its response is parsed
 * into Delivery objects that are appended to the orders list the adapter wraps, and the adapter
 * redraws once all are added. A status text and progress bar report loading, an empty result or a
 * failure. The back and refresh buttons swap in a new fragment, first putting the vendor back into
 * the intent so that fragment can read it.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import models.Delivery;
import models.Vendor;
import com.renmerix.android.deliveryapp.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorOrdersFragment extends Fragment {

    private TextView pendingOrdersTitle;
    private TextView statusText;
    private RelativeLayout backButton;
    private RelativeLayout refreshButton;
    private ProgressBar progressBar;

    /**
     * Only a placeholder; onCreateView overwrites it with the vendor from the activity's intent.
     */
    private Vendor loggedVendor = new Vendor();

    /**
     * Holds the last Delivery built by the parse loop; each iteration assigns a new object, so
     * list entries stay distinct.
     */
    private Delivery currentOrder = null;
    private DeliveryOrdersAdapter ordersAdapter = null;
    private RecyclerView ordersList = null;
    /**
     * Shared with ordersAdapter, which wraps this same list, so appending here and notifying the
     * adapter is how rows appear.
     */
    private List<Delivery> orders = new ArrayList<>();

    private void loadPendingOrders(final int vendorId) {
        try {
            // The vendor id is appended as the last path segment, e.g. vendorId 7 gives server_url
            // + "deliveries/getPendingVendorDelivery/7".
            String url = getString(R.string.server_url) + "deliveries/getPendingVendorDelivery/" + vendorId;

            // 0 is a GET request
            StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                // Uses statusText, progressBar and ordersAdapter, which onCreateView must have
                // assigned before a response is handled.
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray json = new JSONArray(response);
                        // An empty JSON array means no pending orders, shown with its own message
                        // rather than an empty list.
                        if(json.length() == 0){
                            statusText.setText(R.string.no_orders);
                            statusText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                        else {
                            for (int i = 0; i < json.length(); i++) {
                                // A missing key or a value of the wrong type throws, which jumps
                                // to the catch below and shows the network message.
                                JSONObject obj = json.getJSONObject(i);
                                currentOrder = new Delivery();

                                currentOrder.setDeliveryId(obj.getString("_id"));
                                currentOrder.setCustomerId(obj.getString("customerid"));
                                currentOrder.setCount(obj.getInt("count"));
                                currentOrder.setTimeOfBooking(obj.getString("timeofbooking"));
                                currentOrder.setDelivered(obj.getBoolean("delivered"));
                                currentOrder.setVendorId(obj.getString("vendorid"));
                                currentOrder.setTimeOfDelivery(obj.getString("timeofdelivery"));
                                currentOrder.setLatitude(obj.getDouble("latitude"));
                                currentOrder.setLongitude(obj.getDouble("longitude"));
                                currentOrder.setCancelled(obj.getBoolean("cancelled"));
                                currentOrder.setCancelledBy(obj.getString("cancelledby"));
                                currentOrder.setCancelledReason(obj.getString("cancelledreason"));

                                orders.add(currentOrder);

                            }
                            // Notified once, after every object is appended, so the list redraws a
                            // single time.
                            ordersAdapter.notifyDataSetChanged();
                            statusText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        statusText.setText(R.string.check_network);
                        statusText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                // Request failures show the same message as an unparsable response.
                @Override public void onErrorResponse(VolleyError error) {
                    statusText.setText(R.string.check_network);
                    statusText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }});
            // Only queues the request; the listeners above run when the response or error arrives.
            app.maps.AppRequestQueue.get(getContext()).add(req);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The activity's intent must carry a LoggedVendor extra, since its vendor id is used right
        // away to build the request.
        loggedVendor = (Vendor) getActivity().getIntent().getSerializableExtra("LoggedVendor");

        View v = inflater.inflate(R.layout.fragment_vendor_dashboard_orders_list_2, container, false);

        ordersList = v.findViewById(R.id.list);
        ordersList.setLayoutManager(new LinearLayoutManager(getContext()));

        statusText = v.findViewById(R.id.textView53);
        statusText.setVisibility(View.GONE);

        // The retrieving message stays visible until a listener replaces or hides it.
        statusText.setText(R.string.retrieving_orders);
        statusText.setVisibility(View.VISIBLE);

        // Starts the request before the adapter and progress bar below are set, which relies on
        // the response being handled after this method has finished.
        loadPendingOrders(loggedVendor.getVendorId());

        System.out.println(orders.size());

        // Built around the same orders list that the response listener fills.
        ordersAdapter = new DeliveryOrdersAdapter(orders, getContext());
        ordersList.setAdapter(ordersAdapter);

        pendingOrdersTitle = v.findViewById(R.id.textView54);
        pendingOrdersTitle.setText(R.string.pending_orders);

        backButton = v.findViewById(R.id.backButtonLayout);
        refreshButton = v.findViewById(R.id.refreshButtonLayout);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment vendorDashboardFragment = new VendorDashboardFragment();
                // The next fragment reads the vendor from this intent extra, as this one does in
                // onCreateView.
                getActivity().getIntent().putExtra("LoggedVendor", loggedVendor);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_1, vendorDashboardFragment);
                transaction.commit();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshing replaces this fragment with a new instance, so the list starts empty
                // and a new request is made.
                Fragment vendorOrdersFragment = new VendorOrdersFragment();
                getActivity().getIntent().putExtra("LoggedVendor", loggedVendor);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_1, vendorOrdersFragment);
                transaction.commit();
            }
        });

        // The listeners hide this bar once loading ends, so it must be assigned before returning.
        progressBar = v.findViewById(R.id.progressBar20);

        return v;
    }

}
