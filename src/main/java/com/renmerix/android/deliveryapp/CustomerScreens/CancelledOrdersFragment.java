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

import com.delivery.app.data.model.Customer;
import com.delivery.app.data.model.Delivery;
import com.renmerix.android.deliveryapp.R;

import d.a.a.o;
import d.a.a.t;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelledOrdersFragment extends Fragment {

    private ProgressBar progressBar ;
    private RelativeLayout backLayout, refreshLayout ;
    private TextView titleText,messageText ;
    private Customer loggedCustomer = new Customer() ;
    private Delivery delivery = null ;
    private CustomerOrdersAdapter adapter = null ;
    private RecyclerView ordersList = null ;
    private List<Delivery> deliveries = new ArrayList<>();

    @Override
    public void f0(Bundle savedInstanceState) {
        super.f0(savedInstanceState);
    }

    private void loadCancelledDeliveries (int customerId){

        try {
            String url = "https://api.example/deliveries/getCancelledCustomerDelivery/" + customerId;
            // Method 0 is a GET request
            d.a.a.w.m stringRequest = new d.a.a.w.m(0, url, new o.b_2<String>() {
                @Override
                public void a(String response) {
                    try {
                        JSONArray deliveryRequest = new JSONArray(response);
                        if (deliveryRequest.length() == 0) {
                            messageText.setText(R.string.no_orders);
                            messageText.setVisibility(View.VISIBLE);
                        } else {
                            for (int i = 0; i < deliveryRequest.length(); i++) {
                                JSONObject deliveryDetails = deliveryRequest.getJSONObject(i);
                                delivery = new Delivery();
                                delivery.setId(deliveryDetails.getString("_id"));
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
                            adapter.k();
                            messageText.setVisibility(View.GONE);
                        }
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        messageText.setText(R.string.check_network);
                        messageText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, new o.a() {
                @Override
                public void a(t error) {

                    messageText.setText(R.string.check_network);
                    messageText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
            d.a.a.w.o.a(u()).a(stringRequest);

        }catch (Exception e){}
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        loggedCustomer = (Customer) n().getIntent().getSerializableExtra("LoggedCustomer") ;

        View v = inflater.inflate(R.layout.fragment_customer_dashboard_orders_list_1, container, false);
        ordersList = (RecyclerView) v.findViewById(R.id.list);
        ordersList.setLayoutManager(new LinearLayoutManager(u()));

        messageText = (TextView) v.findViewById(R.id.textView53) ;
        messageText.setVisibility(View.GONE);
        messageText.setText(R.string.retrieving_orders);
        messageText.setVisibility(View.VISIBLE);

        loadCancelledDeliveries(loggedCustomer.getCustomerId());

        adapter = new CustomerOrdersAdapter(deliveries, u());
        ordersList.setAdapter(adapter);
        titleText = (TextView) v.findViewById(R.id.textView54) ;
        titleText.setText(R.string.cancelled_orders);

        backLayout = v.findViewById(R.id.backButtonLayout) ;
        refreshLayout = v.findViewById(R.id.refreshButtonLayout) ;
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerDashboardFragment customerDashboardFragment = new CustomerDashboardFragment() ;
                n().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction rightSlideFragmentTransaction = n().v().a();
                rightSlideFragmentTransaction.i(R.id.fragment_container_2, customerDashboardFragment);
                rightSlideFragmentTransaction.e();
            }
        });
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelledOrdersFragment cancelledOrdersFragment = new CancelledOrdersFragment() ;
                n().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction rightSlideFragmentTransaction = n().v().a();
                rightSlideFragmentTransaction.i(R.id.fragment_container_2, cancelledOrdersFragment);
                rightSlideFragmentTransaction.e();
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar20) ;

        return v ;

    }


}
