/*
 * Shows the logged-in customer's cancelled deliveries in a list. onCreateView reads the customer
 * from the host activity's intent, builds the views and issues a GET for that customer's cancelled
 * deliveries. The Volley callbacks parse the JSON array into Delivery objects and append them to
 * the deliveries list that the adapter displays, then update the status text and hide the progress
 * bar. The back and refresh buttons both replace this fragment in fragment_container_2. Before
 * doing so they write the customer back into the activity intent, because the next fragment reads
 * it from there.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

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

import models.Customer;
import models.Delivery;
import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelledOrdersFragment extends Fragment {

    private ProgressBar progressBar ;
    private RelativeLayout backLayout, refreshLayout ;
    private TextView titleText,messageText ;
    /**
     * This placeholder is replaced in onCreateView by the Customer carried in the activity intent.
     */
    private Customer loggedCustomer = new Customer() ;
    private Delivery delivery = null ;
    private CustomerOrdersAdapter adapter = null ;
    private RecyclerView ordersList = null ;
    /**
     * The adapter holds this same list by reference: the response handler appends here and then
     * notifies the adapter, so the field must never be reassigned. A refresh creates a new
     * instance, which starts from an empty list.
     */
    private List<Delivery> deliveries = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only queues the request and returns at once. Results arrive later through the listeners on
     * the main thread, by which time onCreateView has assigned adapter and progressBar.
     */
    private void loadCancelledDeliveries (int customerId){

        try {
            String url = getString(R.string.server_url) + "deliveries/getCancelledCustomerDelivery/" + customerId;
            // Method 0 is a GET request
            com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray deliveryRequest = new JSONArray(response);
                        // An empty array is a successful answer with nothing to show, so it shows
                        // no_orders rather than the network message.
                        if (deliveryRequest.length() == 0) {
                            messageText.setText(R.string.no_orders);
                            messageText.setVisibility(View.VISIBLE);
                        } else {
                            for (int i = 0; i < deliveryRequest.length(); i++) {
                                JSONObject deliveryDetails = deliveryRequest.getJSONObject(i);
                                // A fresh Delivery is made for each element and the field only
                                // holds the current item, so every list entry is a distinct
                                // object.
                                delivery = new Delivery();
                                delivery.setDeliveryId(deliveryDetails.getString("_id"));
                                delivery.setCustomerId(deliveryDetails.getString("customerid"));
                                delivery.setCount(deliveryDetails.getInt("count"));
                                delivery.setTimeOfBooking(deliveryDetails.getString("timeofbooking"));
                                delivery.setDelivered(deliveryDetails.getBoolean("delivered"));
                                delivery.setVendorId(deliveryDetails.getString("vendorid"));
                                delivery.setTimeOfDelivery(deliveryDetails.getString("timeofdelivery"));
                                delivery.setLatitude(deliveryDetails.getDouble("latitude"));
                                delivery.setLongitude(deliveryDetails.getDouble("longitude"));
                                delivery.setCancelled(deliveryDetails.getBoolean("cancelled"));
                                delivery.setCancelledBy(deliveryDetails.getString("cancelledby"));
                                delivery.setCancelledReason(deliveryDetails.getString("cancelledreason"));
                                deliveries.add(delivery);
                            }
                            // Called once after the whole batch is appended, so the list redraws a
                            // single time rather than once per element.
                            adapter.notifyDataSetChanged();
                            messageText.setVisibility(View.GONE);
                        }
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        messageText.setText(R.string.check_network);
                        messageText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    messageText.setText(R.string.check_network);
                    messageText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
            app.maps.AppRequestQueue.get(getContext()).add(stringRequest);

        }catch (Exception e){}
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        loggedCustomer = (Customer) getActivity().getIntent().getSerializableExtra("LoggedCustomer") ;

        View v = inflater.inflate(R.layout.fragment_customer_dashboard_orders_list_1, container, false);
        ordersList = (RecyclerView) v.findViewById(R.id.list);
        ordersList.setLayoutManager(new LinearLayoutManager(getContext()));

        messageText = (TextView) v.findViewById(R.id.textView53) ;
        messageText.setVisibility(View.GONE);
        messageText.setText(R.string.retrieving_orders);
        messageText.setVisibility(View.VISIBLE);

        // The request is queued before the adapter exists. This works because Volley cannot
        // deliver the response until this method has returned.
        loadCancelledDeliveries(loggedCustomer.getCustomerId());

        adapter = new CustomerOrdersAdapter(deliveries, getContext());
        ordersList.setAdapter(adapter);
        titleText = (TextView) v.findViewById(R.id.textView54) ;
        titleText.setText(R.string.cancelled_orders);

        backLayout = v.findViewById(R.id.backButtonLayout) ;
        refreshLayout = v.findViewById(R.id.refreshButtonLayout) ;
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerDashboardFragment customerDashboardFragment = new CustomerDashboardFragment() ;
                // The dashboard fragment reads LoggedCustomer from the activity intent, so the
                // customer is put back there before the swap.
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_2, customerDashboardFragment);
                transaction.commit();
            }
        });
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh replaces this fragment with a new instance, whose onCreateView runs the
                // request again against an empty list.
                CancelledOrdersFragment cancelledOrdersFragment = new CancelledOrdersFragment() ;
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_2, cancelledOrdersFragment);
                transaction.commit();
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar20) ;

        return v ;

    }


}
