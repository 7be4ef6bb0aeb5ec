/*
 * Shows a customer's completed deliveries in a list, fetched from the server each time the view is
 * created. onCreateView reads the logged-in customer from the activity's intent and starts
 * loadCompletedOrders. It then binds an adapter over the shared orders list. The Volley listener
 * later fills that list and notifies the adapter, or replaces the list with a message. The back
 * and refresh buttons write the customer back into the intent before replacing this fragment,
 * because the next screen reads it from there. Refresh installs a new instance of this fragment,
 * so the request runs again with an empty list.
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
import com.android.volley.RequestQueue;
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

public class CompletedOrdersFragment extends Fragment {

    /**
     * Created in onCreateView over the orders list; the response listener calls
     * notifyDataSetChanged on it after appending rows.
     */
    private CustomerOrdersAdapter adapter;
    private RelativeLayout backButtonLayout;
    private RelativeLayout refreshButtonLayout;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView messageView;
    private Customer loggedCustomer = new Customer();
    /**
     * Scratch holder for the parse loop; each pass assigns a new Delivery to it before adding that
     * Delivery to orders.
     */
    private Delivery order = null;
    private RecyclerView ordersList;
    /**
     * Backing list handed to the adapter. The response listener only appends to it, so the adapter
     * sees new rows without being recreated.
     */
    private List<Delivery> orders = new ArrayList<>();

    public CompletedOrdersFragment() {
        adapter = null;
        ordersList = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The hosting activity's intent carries the customer between screens; its id selects which
        // orders the request below fetches.
        loggedCustomer = (Customer) getActivity().getIntent().getSerializableExtra("LoggedCustomer");
        View rootView = inflater.inflate(R.layout.fragment_customer_dashboard_orders_list_1, container, false);

        ordersList = (RecyclerView) rootView.findViewById(R.id.list);
        ordersList.setLayoutManager(new LinearLayoutManager(getContext()));

        messageView = (TextView) rootView.findViewById(R.id.textView53);
        messageView.setVisibility(View.GONE);
        messageView.setText(R.string.retrieving_orders);
        // The retrieving message stays visible until the response listener either replaces its
        // text or hides it.
        messageView.setVisibility(View.VISIBLE);
        // The request starts before adapter and progressBar are assigned, and its listeners use
        // both. This relies on the response being delivered after this method returns, which
        // Volley's default delivery to the main thread does.
        loadCompletedOrders(loggedCustomer.getCustomerId());
        adapter = new CustomerOrdersAdapter(orders, getContext());

        ordersList.setAdapter(adapter);

        titleView = (TextView) rootView.findViewById(R.id.textView54);
        titleView.setText(R.string.completed_orders);

        backButtonLayout = (RelativeLayout) rootView.findViewById(R.id.backButtonLayout);
        refreshButtonLayout = (RelativeLayout) rootView.findViewById(R.id.refreshButtonLayout);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.renmerix.android.deliveryapp.CustomerScreens.CustomerDashboardFragment customerDashboardFragment =
                        new com.renmerix.android.deliveryapp.CustomerScreens.CustomerDashboardFragment();
                // Write the customer back so the dashboard fragment can read the same extra.
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_2, customerDashboardFragment);
                transaction.commit();
            }
        });

        refreshButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh instance runs onCreateView again, so the list is rebuilt from a new
                // request instead of being appended to.
                com.renmerix.android.deliveryapp.CustomerScreens.CompletedOrdersFragment completedOrdersFragment =
                        new com.renmerix.android.deliveryapp.CustomerScreens.CompletedOrdersFragment();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_2, completedOrdersFragment);
                transaction.commit();
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar20);

        return rootView;
    }

    private void loadCompletedOrders(int customerId) {
        try {
            // The customer id is the last path segment, e.g. id 42 gives server_url followed by
            // deliveries/getCompletedCustomerDelivery/42.
            String requestUrl = getString(R.string.server_url) + "deliveries/getCompletedCustomerDelivery/" + customerId;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The body must be a JSON array; any other body throws and is
                                // reported by the catch below as a network problem.
                                JSONArray jsonArray = new JSONArray(response);
                                // An empty array means there are no completed orders, so the
                                // no-orders message is shown in place of the list.
                                if(jsonArray.length() == 0) {
                                    messageView.setText(R.string.no_orders);
                                    messageView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                                else {
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        // Each element becomes one Delivery. Every field is read
                                        // with a strict getter, so a missing or mistyped key
                                        // throws JSONException and jumps to the catch. Rows added
                                        // before that element stay in orders, but
                                        // notifyDataSetChanged is not reached.
                                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                                        order = new Delivery();
                                        order.setDeliveryId(jsonObject.getString("_id"));
                                        order.setCustomerId(jsonObject.getString("customerid"));
                                        order.setCount(jsonObject.getInt("count"));
                                        order.setTimeOfBooking(jsonObject.getString("timeofbooking"));
                                        order.setDelivered(jsonObject.getBoolean("delivered"));
                                        order.setVendorId(jsonObject.getString("vendorid"));
                                        order.setTimeOfDelivery(jsonObject.getString("timeofdelivery"));

                                        order.setLatitude(jsonObject.getDouble("latitude"));
                                        order.setLongitude(jsonObject.getDouble("longitude"));
                                        order.setCancelled(jsonObject.getBoolean("cancelled"));
                                        order.setCancelledBy(jsonObject.getString("cancelledby"));
                                        order.setCancelledReason(jsonObject.getString("cancelledreason"));

                                        orders.add(order);
                                    }
                                    // The list is refreshed once, after all rows are added, and
                                    // then the message and spinner are hidden.
                                    adapter.notifyDataSetChanged();
                                    messageView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // Parse failures show the same network message as transport
                                // failures.
                                messageView.setText(R.string.check_network);
                                messageView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley transport and HTTP errors end here; the spinner is hidden and
                            // the list stays empty.
                            messageView.setText(R.string.check_network);
                            messageView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            // The request goes to the app's one request queue.
            RequestQueue requestQueue = AppRequestQueue.get(getContext());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            // Nothing tp process here
        }
    }

}
