/*
 * Edits the item count of a pending order and shows its delivery point on a map. onCreateView
 * reads PendingOrder and LoggedCustomer from the activity's intent and seeds the counter from the
 * order. It wires the plus and minus buttons through incrementCount, which raises the count only
 * while it is below 5, and decrementCount, which lowers it only while it is above 0. Confirm asks
 * in a dialog first; updateOrder then sends the displayed count with a PUT and returns to the
 * pending-orders screen on success. onMapReady, called once the map loads, places a marker at the
 * order's coordinates.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmerix.android.deliveryapp.R;

import models.Customer;
import models.Delivery;
import app.maps.AppRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class ModifyOrderFragment extends Fragment implements OnMapReadyCallback {

    private GoogleMap map;
    private TextView countView;
    private View rootView;
    private Delivery pendingOrder = new Delivery();
    private Customer loggedCustomer = new Customer();
    private RelativeLayout backButtonLayout;
    private ProgressBar progressBar;
    /**
     * One-slot holder for the marker position, set in onMapReady.
     */
    private LatLng[] position = {null};

    /**
     * Adds one while the count is below 5 and shows the new value; at 5 or more nothing changes.
     * For example, 4 becomes 5, and 5 stays 5. The caller must store the returned value, because
     * the int argument is a copy. The view looked up is the same one as countView, so the label
     * and the tracked count move together.
     */
    private int incrementCount(int count) {
        TextView textView = (TextView) rootView.findViewById(R.id.textView10);
        if (count < 5) {
            count = count + 1;
            textView.setText(String.valueOf(count));
            return count;
        }
        return count;
    }

    /**
     * Works like incrementCount but with a floor of 0: 1 becomes 0, and 0 stays 0. A starting
     * count above 5 can only move down, e.g. 7 becomes 6.
     */
    private int decrementCount(int count) {
        TextView textView = (TextView) rootView.findViewById(R.id.textView10);
        if (count > 0) {
            count = count - 1;
            textView.setText(String.valueOf(count));
            return count;
        }
        return count;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_customer_order_modify, container, false);

        // Reuses a map fragment already found in the child fragment manager; a new one is created
        // and put in the map container only when none is found.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (supportMapFragment == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            supportMapFragment = SupportMapFragment.newInstance();
            transaction.replace(R.id.map, supportMapFragment);
            transaction.commit();
        }
        // onMapReady reads pendingOrder, which is assigned further down. This relies on the map
        // callback arriving after this method returns.
        supportMapFragment.getMapAsync(this);

        // An array lets the click listeners below change the count; it holds the value the buttons
        // step from.
        final int[] count = {0};

        countView = (TextView) rootView.findViewById(R.id.textView10);
        // The order comes from the activity intent; its count seeds both the tracked value and the
        // label.
        pendingOrder = (Delivery) getActivity().getIntent().getSerializableExtra("PendingOrder");
        count[0] = pendingOrder.getCount();
        countView.setText(String.valueOf(count[0]));

        FloatingActionButton increaseCountButton = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton2);
        FloatingActionButton decreaseCountButton = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton3);
        ImageButton confirmButton = rootView.findViewById(R.id.button7);
        ImageButton cancelButton = rootView.findViewById(R.id.button8);
        progressBar = rootView.findViewById(R.id.progressBar9);
        progressBar.setVisibility(View.GONE);

        loggedCustomer = (Customer) getActivity().getIntent().getSerializableExtra("LoggedCustomer");

        increaseCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count[0] = incrementCount(count[0]);
            }
        });

        decreaseCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count[0] = decrementCount(count[0]);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the label rather than count[0]; the helpers keep the two in
                // step. A count of zero is rejected with a toast and nothing is sent.
                if (countView.getText().equals("0")) {
                    try {
                        Toast.makeText(getContext(), R.string.invalid_count, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        // Do nothing
                    }
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                    alertBuilder.setMessage(R.string.confirm_modify);
                    alertBuilder
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The displayed text, not the tracked int, is what gets sent.
                                    updateOrder(pendingOrder, countView.getText());
                                }
                            })
                            .setNegativeButton(R.string.cancel, null);
                    alertBuilder.show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves without sending anything, so the count edits are dropped.
                CustomerDashboardPendingOrders customerDashboardPendingOrders = new CustomerDashboardPendingOrders();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_2, customerDashboardPendingOrders);
                transaction.commit();
            }
        });

        backButtonLayout = (RelativeLayout) rootView.findViewById(R.id.backButtonLayout);
        // Back does the same as the cancel button.
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.renmerix.android.deliveryapp.CustomerScreens.CustomerDashboardPendingOrders customerDashboardPendingOrders =
                        new com.renmerix.android.deliveryapp.CustomerScreens.CustomerDashboardPendingOrders();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_2, customerDashboardPendingOrders);
                transaction.commit();
            }
        });

        return rootView;
    }

    private void updateOrder(Delivery orderToUpdate, final CharSequence count) {
        try {
            // The spinner shows while the request runs. The success path does not hide it, because
            // this fragment is replaced.
            progressBar.setVisibility(View.VISIBLE);
            // The path ends with the order's customer id; for example, id abc gives server_url
            // followed by deliveries/updateCustomerDelivery/abc. The count travels in the body.
            String requestUrl = getString(R.string.server_url) + "deliveries/updateCustomerDelivery/" + orderToUpdate.getCustomerId();
            StringRequest stringRequest = new StringRequest(Request.Method.PUT, requestUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The toast and the navigation sit in separate try blocks, so an
                                // exception in one does not skip the other or the log line.
                                Toast.makeText(getContext(), R.string.order_updated, Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                // Do nothing
                            }
                            try {
                                com.renmerix.android.deliveryapp.CustomerScreens.CustomerDashboardPendingOrders customerDashboardPendingOrders = new com.renmerix.android.deliveryapp.CustomerScreens.CustomerDashboardPendingOrders();
                                // Write the customer back so the pending-orders screen can read
                                // it.
                                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment_container_2, customerDashboardPendingOrders);
                                transaction.commit();
                            } catch (Exception ex) {
                                // Do nothing
                            }
                            Log.e("Response", response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the user stays on this screen with the edited count and
                            // can confirm again.
                            progressBar.setVisibility(View.GONE);
                            try {
                                Toast.makeText(getContext(), R.string.order_could_not_be_updated, Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                // Do nothing
                            }
                            Log.e("Response", error.toString());
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> loginDetails = new HashMap<>();
                    loginDetails.put("count", count + "");
                    return loginDetails;
                }
            };

            RequestQueue requestQueue = AppRequestQueue.get(getContext());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            // Building or queuing the request threw, so the spinner is hidden again.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        map = gMap;
        // Uses the delivery coordinates stored on the order from the intent; both the marker and
        // the camera move at zoom level 20 use this point.
        position[0] = new LatLng(pendingOrder.getLatitude(), pendingOrder.getLongitude());
        map.addMarker(new MarkerOptions()
            .position(position[0]));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position[0], 20));
    }
}
