/*
 * Shows a vendor's cancelled deliveries as a scrolling list. onCreateView reads the logged-in
 * Vendor from the host activity's intent, inflates the shared orders-list layout and queues a GET
 * for that vendor's cancelled deliveries. The response is parsed into Delivery objects and
 * appended to the deliveries list that the OrdersAdapter wraps, then the status text and progress
 * bar are updated. Back and refresh both replace this fragment in fragment_container_1, after
 * writing the vendor back into the activity intent so the next fragment can read it.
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

import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Delivery;
import models.Vendor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelledOrdersFragment extends Fragment {
    private TextView messageView,titleView;
    /**
     * Replaced in onCreateView by the LoggedVendor intent extra.
     */
    private Vendor vendor=new Vendor();
    /**
     * Scratch reference reassigned for every parsed item; only the deliveries list keeps the
     * objects.
     */
    private Delivery delivery=null;
    private OrdersAdapter adapter=null;
    private RelativeLayout backLayout,refreshLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView=null;
    /**
     * Same list object the adapter displays; it is only appended to and never cleared, so each
     * fragment instance loads it once.
     */
    private List<Delivery> deliveries=new ArrayList<Delivery>();



    /**
     * Builds the URL from the server_url string plus the vendor id, e.g. id 4512 ends in
     * getCancelledVendorDelivery/4512, and queues the request without waiting; the listeners fill
     * the list or show a message later.
     */
    private void loadCancelledOrders(int vendorId){
        try {
            String url=getString(R.string.server_url) + "deliveries/getCancelledVendorDelivery/"+vendorId;
            // 0 = GET
            StringRequest getVendorCancelledOrders = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray vendorsArray = new JSONArray(response);
                        // An empty array is not an error: the no-orders text is shown and the list
                        // stays empty.
                        if(vendorsArray.length()==0){
                            messageView.setText(R.string.no_orders);
                            messageView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }else {
                            for (int i = 0; i < vendorsArray.length(); i++) {
                                // A missing key or a wrong value type throws JSONException and
                                // jumps to the catch below; items added before it stay in the list
                                // but the adapter is not notified.
                                JSONObject cartObject = vendorsArray.getJSONObject(i);
                                delivery=new Delivery();
                                delivery.setDeliveryId(cartObject.getString("_id"));
                                delivery.setCustomerId(cartObject.getString("customerid"));
                                delivery.setCount(cartObject.getInt("count"));
                                delivery.setTimeOfBooking(cartObject.getString("timeofbooking"));
                                delivery.setDelivered(cartObject.getBoolean("delivered"));
                                delivery.setVendorId(cartObject.getString("vendorid"));
                                delivery.setTimeOfDelivery(cartObject.getString("timeofdelivery"));
                                delivery.setLatitude(cartObject.getDouble("latitude"));
                                delivery.setLongitude(cartObject.getDouble("longitude"));
                                delivery.setCancelled(cartObject.getBoolean("cancelled"));
                                delivery.setCancelledBy(cartObject.getString("cancelledby"));
                                delivery.setCancelledReason(cartObject.getString("cancelledreason"));
                                deliveries.add(delivery);
                            }
                            // Notifies once after the whole array is added, so the RecyclerView
                            // redraws a single time.
                            adapter.notifyDataSetChanged();
                            messageView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        // A body that is not a JSON array also ends here and is shown with the
                        // same text as a network failure.
                        messageView.setText(R.string.check_network);
                        messageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts, missing connection and HTTP error statuses all show the
                    // check-network text.
                    messageView.setText(R.string.check_network);
                    messageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
            app.maps.AppRequestQueue.get(getContext()).add(getVendorCancelledOrders);
        }catch (Exception ex){

        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The vendor comes from the activity intent, put there by the screen before this one or by
        // the back and refresh handlers below.
        vendor = (Vendor) getActivity().getIntent().getSerializableExtra("LoggedVendor");
        View view = inflater.inflate(R.layout.fragment_vendor_dashboard_orders_list_1, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        messageView=(TextView) view.findViewById(R.id.textView53);
        messageView.setVisibility(View.GONE);
        // The retrieving text stays until a listener replaces or hides it.
        messageView.setText(R.string.retrieving_orders);
        messageView.setVisibility(View.VISIBLE);
        // The listeners use adapter and progressBar, which are only assigned further down this
        // method, so the request relies on its response arriving after onCreateView returns.
        loadCancelledOrders(vendor.getVendorId());
        System.out.println(deliveries.size());
        // The adapter wraps the same list object, so items added by the listener show after
        // notifyDataSetChanged.
        adapter=new OrdersAdapter(deliveries,getContext());
        recyclerView.setAdapter(adapter);
        titleView=(TextView) view.findViewById(R.id.textView54);
        titleView.setText(R.string.cancelled_orders);
        backLayout=(RelativeLayout) view.findViewById(R.id.backButtonLayout);
        refreshLayout=(RelativeLayout) view.findViewById(R.id.refreshButtonLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VendorDashboardFragment vendorDashboardFragment = new VendorDashboardFragment();
                // Re-stores the vendor so the dashboard fragment finds it in the intent.
                getActivity().getIntent().putExtra("LoggedVendor", vendor);
                FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fTransaction.replace(R.id.fragment_container_1, vendorDashboardFragment);
                fTransaction.commit();
            }
        });
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new instance starts with an empty deliveries list and loads again from
                // scratch, which avoids appending the same orders twice.
                CancelledOrdersFragment cancelledOrdersFragment=new CancelledOrdersFragment();
                getActivity().getIntent().putExtra("LoggedVendor", vendor);
                FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fTransaction.replace(R.id.fragment_container_1, cancelledOrdersFragment);
                fTransaction.commit();
            }
        });
        // Assigned last, but before any response listener can run.
        progressBar=(ProgressBar) view.findViewById(R.id.progressBar20);
        return view;
    }

}
