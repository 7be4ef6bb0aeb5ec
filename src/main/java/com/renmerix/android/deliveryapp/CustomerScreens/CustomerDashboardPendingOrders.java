/*
 * Lists the logged-in customer's deliveries from the readCustomerDelivery endpoint under the
 * pending_orders title, shown through CustomerOrdersAdapter2. The customer comes from the activity
 * intent, and a Volley GET fills the orders list that the adapter shares. notifyDataSetChanged
 * then updates the RecyclerView. When orders arrive, both the status text and the order icon are
 * hidden; otherwise the status text shows no_orders or the network message. Back and refresh each
 * replace the fragment in fragment_container_2 after storing the customer back into the intent.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class CustomerDashboardPendingOrders extends Fragment {

    /**
     * Overwritten in onCreateView from the intent's LoggedCustomer extra, so the default instance
     * is never used for the request.
     */
    private Customer loggedCustomer = new Customer();
    /**
     * Scratch reference reassigned for every parsed element.
     */
    private Delivery order = null;
    private CustomerOrdersAdapter2 adapter = null;
    private RecyclerView recyclerView = null;
    private TextView emptyMessageView = null;
    private TextView pendingTitleView = null;
    private ImageView orderIconView = null;
    private RelativeLayout backButtonLayout;
    private RelativeLayout refreshButtonLayout;

    /**
     * Backing list shared by reference with the adapter; each successful reply appends to it.
     */
    private List<Delivery> orders = new ArrayList<>();
    private ProgressBar progressBar;

    private void loadPendingOrders(int customerId) {
        try {
            // The customer id is appended as the last path segment; for example, id 42 gives
            // deliveries/readCustomerDelivery/42 after the server_url prefix.
            String url = getString(R.string.server_url) + "deliveries/readCustomerDelivery/" + customerId;
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray jsonarray = new JSONArray(response);
                        // On an empty reply the order icon stays visible alongside the no_orders
                        // text.
                        if(jsonarray.length() == 0) {
                            emptyMessageView.setText(R.string.no_orders);
                            emptyMessageView.setVisibility(View.VISIBLE);
                        }
                        else {
                            JSONObject jsonobject;
                            // A bad key in any element aborts the loop into the catch below.
                            // Elements parsed before it are already in orders, but the adapter is
                            // not notified.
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
                            // The icon is hidden only once orders are loaded, so it stays visible
                            // in the empty and error states.
                            orderIconView.setVisibility(View.GONE);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                    catch (Exception e) {
                        // A malformed reply shows the same check_network text as a network
                        // failure.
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

            // requireContext throws if the fragment has no context. That exception lands in the
            // surrounding catch, and no request is sent.
            AppRequestQueue.get(requireContext()).add(request);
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
        // A missing extra leaves loggedCustomer null, and the getCustomerId call further down then
        // throws.
        loggedCustomer = (Customer) getActivity().getIntent().getSerializableExtra("LoggedCustomer");
        View view =  inflater.inflate(R.layout.fragment_customer_dashboard_orders_list_2, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyMessageView = (TextView) view.findViewById(R.id.textView53);
        // The status text is switched to retrieving_orders and kept visible while the request is
        // outstanding.
        emptyMessageView.setVisibility(View.GONE);
        emptyMessageView.setText(R.string.retrieving_orders);
        emptyMessageView.setVisibility(View.VISIBLE);
        orderIconView = (ImageView) view.findViewById(R.id.imageView15);

        // Runs before the adapter is built. The reply is posted to the main thread and handled
        // only after onCreateView returns, by which time adapter and progressBar are assigned.
        loadPendingOrders(loggedCustomer.getCustomerId());
        adapter = new CustomerOrdersAdapter2(orders, getContext());
        recyclerView.setAdapter(adapter);

        pendingTitleView = (TextView) view.findViewById(R.id.textView54);
        pendingTitleView.setText(R.string.pending_orders);

        backButtonLayout = (RelativeLayout) view.findViewById(R.id.backButtonLayout);
        refreshButtonLayout = (RelativeLayout) view.findViewById(R.id.refreshButtonLayout);

        backButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fragment = new CustomerDashboardFragment();
                // Writing the customer back before the replace keeps LoggedCustomer in the intent
                // for whichever fragment reads it next.
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_2, fragment);
                fragmentTransaction.commit();
            }
        });

        refreshButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new instance refetches into its own empty list, so refreshing does not
                // duplicate the rows already shown.
                Fragment fragment = new CustomerDashboardPendingOrders();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_2, fragment);
                fragmentTransaction.commit();
            }
        });

        // Assigned after the request was started, which still precedes any reply handler that
        // hides it.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar20);
        return view;
    }
}
