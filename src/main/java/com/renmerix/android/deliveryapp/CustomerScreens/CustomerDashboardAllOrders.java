/*
 * Lists every delivery of the logged-in customer in a RecyclerView. onCreateView reads the
 * customer from the activity intent, starts a Volley GET for that customer's deliveries and
 * attaches an adapter over the orders list. The response handler later fills that list and calls
 * notifyDataSetChanged. A status text shows the retrieving, no-orders or network message around
 * the request, and the progress bar is hidden on every reply path. The back and refresh buttons
 * both replace this fragment in fragment_container_2 after writing the customer back into the
 * activity intent.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renmerix.android.deliveryapp.R;

import models.Customer;
import models.Delivery;
import app.maps.AppRequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDashboardAllOrders extends Fragment {

    private TextView emptyMessageView;
    private RelativeLayout backButtonLayout;
    private RelativeLayout refreshButtonLayout;
    private ProgressBar progressBar;

    private Customer loggedCustomer = new Customer();
    /**
     * Scratch reference that is reassigned for each parsed element; the orders list holds the
     * actual objects.
     */
    private Delivery order = null;
    private CustomerOrdersAdapter adapter = null;
    private RecyclerView recyclerView = null;

     /**
      * This same list instance is handed to the adapter, so adding to it and then calling
      * notifyDataSetChanged is how new rows appear.
      */
     private List<Delivery> orders = new ArrayList<>();

    private void loadOrders(int customerId) {
        try {
            String url = getString(R.string.server_url) + "deliveries/getAllCustomerDelivery/" + customerId;
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray jsonarray = new JSONArray(response);
                        // An empty reply keeps the list empty and replaces the retrieving text
                        // with no_orders.
                        if(jsonarray.length() == 0) {
                            emptyMessageView.setText(R.string.no_orders);
                            emptyMessageView.setVisibility(View.VISIBLE);
                        }
                        else {
                            JSONObject jsonobject;
                            // Each element becomes a new Delivery. If element k has a missing or
                            // mistyped key, the loop throws after elements 0 to k-1 were added.
                            // notifyDataSetChanged is then skipped and the network message shows
                            // instead.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                jsonobject = jsonarray.getJSONObject(i);
                                order = new Delivery();
                                order.setDeliveryId(jsonobject.getString("_id"));
                                order.setCustomerId(jsonobject.getString("customerid"));
                                order.setCount(jsonobject.getInt("count"));
                                order.setTimeOfBooking(jsonobject.getString("timeofbooking"));
                                order.setDelivered(jsonobject.getBoolean("delivered"));
                                order.setVendorId(jsonobject.getString("vendorid"));
                                order.setTimeOfDelivery(jsonobject.getString("timeofdelivery"));
                                order.setLatitude(jsonobject.getDouble("latitude"));
                                order.setLongitude(jsonobject.getDouble("longitude"));
                                order.setCancelled(jsonobject.getBoolean("cancelled"));
                                order.setCancelledBy(jsonobject.getString("cancelledby"));
                                order.setCancelledReason(jsonobject.getString("cancelledreason"));
                                orders.add(order);
                            }
                            adapter.notifyDataSetChanged();
                            emptyMessageView.setVisibility(View.GONE);
                        }
                        // Reached on both the empty and the filled path, so the spinner is hidden
                        // whenever parsing succeeds.
                        progressBar.setVisibility(View.GONE);
                    }
                    catch (Exception e) {
                        // A parse failure reuses the check_network text, so the user sees the same
                        // message as for a failed request.
                        emptyMessageView.setText(R.string.check_network);
                        emptyMessageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    emptyMessageView.setText(R.string.check_network);
                    emptyMessageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });

            // Adds the request to the queue obtained from AppRequestQueue for this context; the
            // listeners above run once it completes.
            AppRequestQueue.get(getContext()).add(request);
        }
        catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The customer comes from the activity intent. If the extra is missing, the getCustomerId() call below
        // throws.
        loggedCustomer = (Customer) getActivity().getIntent().getSerializableExtra("LoggedCustomer");
        View view =  inflater.inflate(R.layout.fragment_customer_dashboard_orders_list_1, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The status line is hidden, given the retrieving text and shown again, so it reads as
        // loading until a reply arrives.
        emptyMessageView = (TextView) view.findViewById(R.id.textView53);
        emptyMessageView.setVisibility(View.GONE);
        emptyMessageView.setText(R.string.retrieving_orders);
        emptyMessageView.setVisibility(View.VISIBLE);
        // Called before the adapter exists. This order works because Volley posts the reply to the
        // main thread, where it is handled only after onCreateView has returned and adapter and
        // progressBar are assigned.
        loadOrders(loggedCustomer.getCustomerId());
        adapter = new CustomerOrdersAdapter(orders, getContext());
        recyclerView.setAdapter(adapter);

        backButtonLayout = (RelativeLayout) view.findViewById(R.id.backButtonLayout);
        refreshButtonLayout = (RelativeLayout) view.findViewById(R.id.refreshButtonLayout);

        backButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The customer is written back into the activity intent before the swap, so a
                // fragment that reads LoggedCustomer from the intent still finds it.
                Fragment fragment = new CustomerDashboardFragment();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_2, fragment);
                fragmentTransaction.commit();
            }
        });

        refreshButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh replaces this fragment with a new instance. That instance starts with an
                // empty orders list and fetches again, rather than appending to the rows already
                // shown.
                Fragment fragment = new CustomerDashboardAllOrders();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_2, fragment);
                fragmentTransaction.commit();
            }
        });

        // Bound last, which works because no reply callback runs before onCreateView returns.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar20);
        return view;
    }
}
