package com.renmerix.android.deliveryapp.VendorScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.deliveryapp.R;

import d.a.a.o;
import d.a.a.t;
import d.a.a.w.m;
import models.Delivery;
import models.Vendor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompletedOrdersFragment extends Fragment {
    private TextView messageView,titleView;
    private Vendor vendor=new Vendor();
    private Delivery delivery=null;
    private OrdersAdapter adapter=null;
    private RelativeLayout backLayout,refreshLayout;
    private ProgressBar progressBar;

    private RecyclerView recyclerView=null;
    private List<Delivery> deliveries=new ArrayList<Delivery>();

    private void loadCompletedOrders(int vendorId){
        try {
            String url="https://api.example/deliveries/getCompletedVendorDelivery/"+vendorId;
            // 0 = GET
            m getVendorCompletedOrders = new m(0, url, new o.b<String>() {
                @Override
                public void a(String response) {
                    try {
                        JSONArray vendorsArray = new JSONArray(response);
                        if (vendorsArray.length() == 0) {
                            messageView.setText(R.string.no_orders);
                            messageView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < vendorsArray.length(); i++) {
                                JSONObject cartObject = vendorsArray.getJSONObject(i);
                                delivery = new Delivery();
                                delivery.setId(cartObject.getString("_id"));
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
                            adapter.k();
                            messageView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        messageView.setText(R.string.check_network);
                        messageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, new o.a() {
                @Override
                public void a(t error) {
                    messageView.setText(R.string.check_network);
                    messageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
            d.a.a.w.o.a(u()).a(getVendorCompletedOrders);
        }catch (Exception ex){

        }

    }

    @Override public void f0(Bundle savedInstanceState) {
        super.f0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vendor = (Vendor) n().getIntent().getSerializableExtra("LoggedVendor");
        View view = inflater.inflate(R.layout.fragment_vendor_dashboard_orders_list_1, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(u()));
        messageView=(TextView) view.findViewById(R.id.textView53);
        messageView.setVisibility(View.GONE);
        messageView.setText(R.string.retrieving_orders);
        messageView.setVisibility(View.VISIBLE);
        loadCompletedOrders(vendor.getVendorId());
        System.out.println(deliveries.size());
        adapter=new OrdersAdapter(deliveries,u());
        recyclerView.setAdapter(adapter);
        titleView=(TextView) view.findViewById(R.id.textView54);
        titleView.setText(R.string.completed_orders);
        backLayout=(RelativeLayout) view.findViewById(R.id.backButtonLayout);
        refreshLayout=(RelativeLayout) view.findViewById(R.id.refreshButtonLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VendorDashboardFragment vendorDashboardFragment = new VendorDashboardFragment();
                n().getIntent().putExtra("LoggedVendor", vendor);
                n fTransaction = n().v().a();
                fTransaction.i(R.id.fragment_container_1, vendorDashboardFragment);
                fTransaction.e();
            }
        });
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompletedOrdersFragment completedOrdersFragment=new CompletedOrdersFragment();
                n().getIntent().putExtra("LoggedVendor", vendor);
                n fTransaction = n().v().a();
                fTransaction.i(R.id.fragment_container_1, completedOrdersFragment);
                fTransaction.e();
            }
        });
        progressBar=(ProgressBar) view.findViewById(R.id.progressBar20);
        return view;
    }

}
