/*
 * Customer home screen: a map with the device's position and the linked vendor's marker, an order
 * counter held between 0 and 10, and buttons that place or cancel an order through Volley string
 * requests against R.string.server_url. Placing runs refreshCustomerStatus,
 * checkVendorAvailability, a VendorAvailabilityListener dialog and then placeOrder. Cancelling
 * runs requestCancelOrder, a CancelOrderCheckListener dialog and then cancelOrder. After the map
 * is ready, two background threads poll the vendor location, the customer's delivery and the
 * vendor's pending queue until onDestroy clears polling.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmerix.android.deliveryapp.R;
import com.renmerix.android.deliveryapp.VendorScreens.VendorDetail;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Customer;
import models.Delivery;
import app.maps.IntTextTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerHomeFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Replaced in onCreateView by the Customer stored in the activity intent under
     * "LoggedCustomer"; each request takes its customer and vendor ids from it.
     */
    private Customer loggedCustomer = new Customer();
    /**
     * -1 until the first pending-queue response, -2 when the vendor has no pending deliveries,
     * otherwise the number of pending deliveries listed before this customer's; countLayout's
     * click turns it into a message.
     */
    private int pendingPosition = -1;
    /**
     * Set together with vendorLocationStatus = 1 on a successful vendor fetch, so nextOrderLayout
     * only zooms to it after it holds coordinates.
     */
    private LatLng vendorLocation;

    /**
     * Package-private so CancelOrderCheckListener and VendorAvailabilityListener can write
     * connection state and messages directly.
     */
    TextView statusText, messageText;
    private TextView countView, orderStatusText;
    private TextView pendingCountText;

    /**
     * Package-private for the same listeners; shown while a place or cancel chain waits on the
     * server, and hidden by that chain's response and error handlers.
     */
    ProgressBar progressBar;
    private ProgressBar pendingProgress;
    private RelativeLayout countLayout, nextOrderLayout;
    private ImageButton settingsButton;
    /**
     * -1 until a vendor location response parses, then 1; nothing here sets it back.
     */
    private int vendorLocationStatus = -1;
    private Marker marker;
    /**
     * vendorLookupPending is cleared after the first good vendor fetch; registrationHintShown
     * flips which hint a customer without a vendor sees; threadsStarted stops onMapReady from
     * starting the pollers twice.
     */
    private Boolean vendorLookupPending = true, registrationHintShown = true, threadsStarted = true;
    private Location lastLocation;
    /**
     * Lets the location listener center the camera on its first fix only, so later fixes don't
     * keep pulling the view back.
     */
    private Boolean cameraCentered = false;
    private GoogleMap map;
    private View rootView;
    /**
     * Cleared when this fragment is destroyed, and the polling threads end when they next wake.
     */
    private volatile boolean polling = true;

    /**
     * One-element array so the anonymous click listeners can replace the value; incrementCount and
     * decrementCount keep it within 0..10.
     */
    private int[] quantity = {0};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs once per fragment instance; when onCreateView is called again, the cached
        // rootView comes back with its listeners and field state unchanged.
        if (rootView == null) {

            Log.i("INFO", "-----------------New CustomerHome Instance created-----------------");

            super.onCreate(savedInstanceState);
            rootView = inflater.inflate(R.layout.fragment_customer_home, container, false);

            SupportMapFragment vendorMapFragment = (SupportMapFragment)
                    getChildFragmentManager().findFragmentById(R.id.map);
            // A new SupportMapFragment replaces whatever R.id.map holds. getMapAsync later calls
            // onMapReady, which is where polling starts, so nothing polls before the map is ready.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            ft.replace(R.id.map, mapFragment);
            ft.addToBackStack(null);
            ft.commit();
            mapFragment.getMapAsync(this);

            countView = (TextView) rootView.findViewById(R.id.textView10);
            // Shows the counter's starting value, 0 for a new instance.
            countView.setText(String.valueOf(quantity[0]));

            FloatingActionButton floatingActionButton2 = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton2);
            FloatingActionButton floatingActionButton3 = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton3);
            ImageButton placeOrder = (ImageButton) rootView.findViewById(R.id.button7);
            ImageButton cancelOrder = (ImageButton) rootView.findViewById(R.id.button8);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar9);
            // Hidden until a place or cancel button starts a request chain.
            progressBar.setVisibility(View.GONE);
            // Needed by the welcome text below and by each request; the cast expects the activity
            // to have been started with a Customer under this key.
            loggedCustomer = (Customer) this.getActivity().getIntent().getSerializableExtra("LoggedCustomer");
            orderStatusText = (TextView) rootView.findViewById(R.id.textView53);
            pendingProgress = (ProgressBar) rootView.findViewById(R.id.progressBar17);
            pendingCountText = (TextView) rootView.findViewById(R.id.textView50);
            countLayout = (RelativeLayout) rootView.findViewById(R.id.countLayout);
            nextOrderLayout = (RelativeLayout) rootView.findViewById(R.id.nextOrderLayout);
            settingsButton = (ImageButton) rootView.findViewById(R.id.settings);
            statusText = (TextView) rootView.findViewById(R.id.textView30);
            messageText = (TextView) rootView.findViewById(R.id.textView31);


            // The screen starts out showing connected; the first failed request switches it to not
            // connected.
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
            statusText.setText(R.string.connected);
            messageText.setText(getContext().getResources().getString(R.string.welcome) + " " + loggedCustomer.getName());
            // Vendor id 0 means no linked vendor: the pending spinner is dropped, the count shows
            // "!", and the pending-order thread never asks the server.
            if (!(loggedCustomer.getVendorId() != 0)) {
                pendingProgress.setVisibility(View.GONE);
                pendingCountText.setText("!");
            }

            // Turns pendingPosition into a message; e.g. 3 shows "3 " followed by the
            // pending-delivery string, and 1 uses that same form.
            countLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loggedCustomer.getVendorId() != 0) {
                        if (pendingPosition == -2) {
                            messageText.setText(R.string.customer_no_orders_with_vendor);
                        } else if (pendingPosition == -1) {
                            messageText.setText(R.string.customer_retrieving_orders);
                        } else if (pendingPosition == 0) {
                            messageText.setText(R.string.customer_next_delivery);
                        } else if (pendingPosition == 1) {
                            messageText.setText(pendingPosition + " " + getContext().getResources()
                                    .getString(R.string.customer_pending_delivery));
                        } else if (pendingPosition > 1) {
                            messageText.setText(pendingPosition + " " + getContext().getResources()
                                    .getString(R.string.customer_pending_delivery));
                        }
                    } else {
                        messageText.setText(R.string.customer_not_registered);
                    }
                }
            });

            nextOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With vendorLocationStatus still -1, only a waiting message is shown. At 1,
                    // vendorLocation has been set, so the camera can zoom to it at level 20.
                    if (loggedCustomer.getVendorId() != 0) {
                        if (vendorLocationStatus == -1)
                            messageText.setText(R.string.customer_retrieving_vendor_location);
                        else if (vendorLocationStatus == 1) {
                            messageText.setText(R.string.customer_vendor_here);
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(vendorLocation, 20));
                        }
                    } else
                        messageText.setText(R.string.customer_not_registered);
                }
            });

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("CustomerSettings", "New");
                    CustomerSettingsFragment customerSettingsFragment = new CustomerSettingsFragment();
                    // Writes the current customer back under "LoggedCustomer" before
                    // CustomerSettingsFragment replaces fragment_container_2; the back stack entry
                    // lets the back button undo the swap.
                    getActivity().getIntent()
                            .putExtra("LoggedCustomer", loggedCustomer);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container_2, customerSettingsFragment, "CustomerSettings");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            floatingActionButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The return value is stored back; e.g. at 10, incrementCount returns 10 and
                    // leaves the text alone.
                    quantity[0] = incrementCount(quantity[0]);
                }
            });

            floatingActionButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern with a floor of 0.
                    quantity[0] = decrementCount(quantity[0]);
                }
            });

            placeOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A contact of 0 counts as an incomplete profile: only a toast appears and no
                    // request is sent.
                    if (!Long.toString(loggedCustomer.getContact()).equals("0")) {
                        // The displayed text, not quantity[0], is checked here and later becomes
                        // the order count.
                        if (countView.getText().equals("0")) {
                            messageText.setText(R.string.customer_invalid_count);
                        } else {
                            // Stays visible through the delivery lookup and, when no order exists
                            // yet, until VendorAvailabilityListener has its answer.
                            progressBar.setVisibility(View.VISIBLE);
                            //Checks for an existing order before placing the customer's order
                            refreshCustomerStatus(loggedCustomer, true);
                        }
                    } else {
                        try {
                            Toast.makeText(getContext(), R.string.update_profile_and_try_again, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            cancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden again by CancelOrderCheckListener's outcomes, cancelOrder's callbacks
                    // or requestCancelOrder's error listener.
                    progressBar.setVisibility(View.VISIBLE);
                    //This is the cancellation of the customer's order
                    requestCancelOrder(loggedCustomer);
                }
            });

        } else {
            Log.i("INFO", "-----------------Using existing CustomerHome Instance-----------------");
        }

        return rootView;
    }

    /**
     * Runs when the map from onCreateView is ready. It turns on the my-location layer if
     * permitted, centers the camera on the device, starts the two pollers once, and makes the
     * vendor marker's info window open vendor details.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The permission request is not awaited, so on first use the checks below see the layer
        // disabled and skip the location lookup.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
            map.setMyLocationEnabled(true);
        else
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);


        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Passing false lets getBestProvider name a provider that is switched off, for which
        // getLastKnownLocation returns null and the update path below is taken.
        String bestLocationProvider = lm.getBestProvider(new Criteria(), false);
        // Without the permission (asked for above) the location can't be read, and the camera stays
        // where it is.
        lastLocation = map.isMyLocationEnabled() ? lm.getLastKnownLocation(bestLocationProvider) : null;

        // One-element array so the listener below can store the position it receives.
        LatLng[] position = {null};

        if (lastLocation != null)
            position[0] = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        else if (map.isMyLocationEnabled()) {
            // Asks the network provider for updates with 0 ms and 0 m limits. The first fix whose
            // camera move succeeds sets cameraCentered; later fixes only refresh lastLocation and
            // position[0].
            lm.requestLocationUpdates("network", 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lastLocation = location;
                    position[0] = new LatLng(location.getLatitude(), location.getLongitude());
                    if (!cameraCentered)
                        try {
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position[0], 20));
                            cameraCentered = true;
                        } catch (Exception e) {
                        }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            });
        }

        // position[0] is still null here when no last location was known. Whatever the camera
        // update throws then is swallowed, and centering is left to the listener, if one was
        // registered.
        try {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position[0], 20));
        } catch (Exception e) {
        }


        // threadsStarted makes a later onMapReady on this instance reuse the running pollers
        // instead of adding more.
        if (threadsStarted) {
            Log.i("INFO", "--------------New CustomerHome Threads Started--------------");
            threadsStarted = false;
            // Polls with postResult false, so the status call updates orderStatusText without
            // toasts and never goes on to checkVendorAvailability.
            Thread vendorLocationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(3500);
                        } catch (Exception e) {
                        }
                        // Checked after each sleep, so once onDestroy has run this thread returns
                        // at its next wake without another request; stopping can take up to one
                        // 3.5 s interval.
                        if (!polling)
                            return;
                        //Retrieve vendor location every 3.5 seconds
                        fetchVendorLocation(loggedCustomer);
                        //Check the customer's pending order status every 3.5 seconds
                        refreshCustomerStatus(loggedCustomer, false);
                    }
                }
            });
            vendorLocationThread.start();

            // Runs independently of the other poller on its own interval, so the two request
            // streams don't line up.
            Thread pendingOrderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(4500);
                        } catch (Exception e) {
                        }
                        if (!polling)
                            return;
                        //Retrieve pending orders from the vendor every 4.5 seconds
                        if (loggedCustomer.getVendorId() != 0)
                            fetchPendingOrderCount(loggedCustomer);
                    }
                }
            });
            pendingOrderThread.start();
        }

        // The clicked marker isn't read; VendorDetail gets a Delivery holding only the customer's
        // vendor id as a string.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                Intent vendorIntent = new Intent(getContext(), VendorDetail.class);
                Delivery deliveryIntent = new Delivery();
                deliveryIntent.setVendorId(String.valueOf(loggedCustomer.getVendorId()));
                vendorIntent.putExtra("Delivery", deliveryIntent);
                getContext().startActivity(vendorIntent);
            }
        });

    }

    /**
     * First step of cancelling: reads the customer's deliveries from the same endpoint
     * refreshCustomerStatus uses and hands the answer to CancelOrderCheckListener. If building or
     * queueing throws, e.g. requireContext on a detached fragment, the catch is empty and
     * progressBar stays visible.
     */
    private void requestCancelOrder(final Customer customer) {
        try {
            String cancelCheckRequestUrl = getString(R.string.server_url) + "deliveries/readCustomerDelivery/" + customer.getCustomerId();

            StringRequest cancelCheckRequest = new StringRequest(Request.Method.GET, cancelCheckRequestUrl, new CancelOrderCheckListener(this, customer), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    messageText.setText(R.string.check_network);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                    statusText.setText(R.string.not_connected);
                    progressBar.setVisibility(View.GONE);

                }
            });

            app.maps.AppRequestQueue.get(requireContext()).add(cancelCheckRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the customer's deliveries. With postResult true (the place-order button), an empty
     * list with a vendor moves on to checkVendorAvailability with the counter text, and the other
     * outcomes also show a message and toast. With postResult false (the poller), those cases only
     * set orderStatusText. e.g. postResult true, response [] and vendor id 5 while the counter
     * shows 3 leads to checkVendorAvailability(customer, "3").
     */
    private void refreshCustomerStatus(final Customer customer, final Boolean postResult) {

        try {
            String customerDeliveryRequestUrl = getString(R.string.server_url) + "deliveries/readCustomerDelivery/" + customer.getCustomerId();

            StringRequest customerDeliveryRequest = new StringRequest(Request.Method.GET, customerDeliveryRequestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // A body that isn't a JSON array is reported like a network error, and
                        // orderStatusText says it is still trying.
                        JSONArray deliveries = new JSONArray(response);

                        if (deliveries.length() == 0) {
                            if (customer.getVendorId() != 0) {
                                if (postResult) {
                                    checkVendorAvailability(customer, countView.getText());
                                }else {
                                    orderStatusText.setText(R.string.customer_no_order);
                                }
                                // Returning skips the progressBar hide below. In the postResult
                                // case the vendor check's listener hides it; in the poll case it
                                // is left as it is.
                                return;
                            } else {
                                if (postResult) {
                                    messageText.setText(R.string.customer_not_registered_to_vendor);
                                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
                                    statusText.setText(R.string.connected);
                                    try {
                                        Toast.makeText(getContext(), R.string.customer_not_registered_to_vendor, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }
                                }
                                // Set for both callers, so the order status line shows the missing
                                // vendor link during polling too.
                                orderStatusText.setText(R.string.customer_not_registered_to_vendor);
                            }
                        } else {
                            if (postResult) {
                                messageText.setText(R.string.customer_one_pending_order_2);
                                statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
                                statusText.setText(R.string.connected);
                                try {
                                    Toast.makeText(getContext(), R.string.customer_one_pending_order_2, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                            // Any non-empty list counts as one pending order; the entries aren't
                            // inspected.
                            orderStatusText.setText(R.string.customer_one_pending_order_1);
                        }
                        // Shared by the no-vendor and existing-order cases of both callers, so a
                        // poll response can also hide a progress bar a button press turned on.
                        progressBar.setVisibility(View.GONE);

                    } catch (Exception e) {
                        messageText.setText(R.string.check_network);
                        statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                        statusText.setText(R.string.not_connected);
                        orderStatusText.setText(R.string.customer_trying_to_retrieve);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    messageText.setText(R.string.check_network);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                    statusText.setText(R.string.not_connected);
                    orderStatusText.setText(R.string.customer_trying_to_retrieve);
                    progressBar.setVisibility(View.GONE);
                }
            });

            // Volley delivers this request's callbacks on the main thread, so the handlers above
            // may update views even when a polling thread queued it.
            app.maps.AppRequestQueue.get(requireContext()).add(customerDeliveryRequest);

        } catch (Exception e) {
        }
    }

    /**
     * Second step of placing an order: fetches the vendor record for VendorAvailabilityListener,
     * which checks its available flag; sequence is the counter text later sent as the count.
     */
    private void checkVendorAvailability(final Customer customer, final CharSequence sequence) {
        try {
            String vendorAvailabilityRequestUrl = getString(R.string.server_url) + "vendors/readVendorById/" + customer.getVendorId();

            StringRequest vendorAvailabilityRequest = new StringRequest(Request.Method.GET, vendorAvailabilityRequestUrl, new VendorAvailabilityListener(this, customer, sequence), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    messageText.setText(R.string.check_network);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                    statusText.setText(R.string.not_connected);
                    progressBar.setVisibility(View.GONE);

                }
            });

            app.maps.AppRequestQueue.get(requireContext()).add(vendorAvailabilityRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Called from PlaceOrderConfirmListener after the customer confirms; POSTs a new delivery to
     * deliveries/createDelivery with the form fields from getParams and reports success or failure
     * in the views.
     */
    final void placeOrder(final Customer customer, final CharSequence sequence) {

        try {
            StringRequest placeOrderRequest = new StringRequest(Request.Method.POST, getString(R.string.server_url) + "deliveries/createDelivery", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    progressBar.setVisibility(View.GONE);
                    messageText.setText(R.string.customer_created_order_successfully);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
                    statusText.setText(R.string.connected);
                    try {
                        Toast.makeText(getContext(), R.string.customer_created_order_successfully, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    Log.e("Response", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    messageText.setText(R.string.customer_could_not_order);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                    statusText.setText(R.string.not_connected);
                    Log.e("Response", error.toString());
                }
            }) {
                // Volley sends these as the form-encoded POST body. timeofbooking is the current
                // Date's toString text when the body is built, and count is the counter text, e.g.
                // "3". The other fields give fixed starting values for an undelivered,
                // uncancelled, unpaid order.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> customerOrderDetails = new HashMap<String, String>();
                    customerOrderDetails.put("customerid", "" + customer.getCustomerId());
                    customerOrderDetails.put("count", "" + String.valueOf(sequence));
                    customerOrderDetails.put("timeofbooking", "" + Calendar.getInstance().getTime());
                    customerOrderDetails.put("delivered", "false");
                    customerOrderDetails.put("vendorid", "" + customer.getVendorId());
                    customerOrderDetails.put("timeofdelivery", "NA");
                    customerOrderDetails.put("latitude", "" + customer.getLatitude());
                    customerOrderDetails.put("longitude", "" + customer.getLongitude());
                    customerOrderDetails.put("cancelled", "false");
                    customerOrderDetails.put("cancelledby", "NA");
                    customerOrderDetails.put("cancelledreason", "NA");
                    customerOrderDetails.put("paymentCompleted", "false");
                    customerOrderDetails.put("amountPaid", "0");
                    customerOrderDetails.put("paymentMode", "NA");
                    customerOrderDetails.put("paymentTransactionDetails", "NA");

                    return customerOrderDetails;
                }
            };

            app.maps.AppRequestQueue.get(getActivity()).add(placeOrderRequest);

        } catch (Exception e) {
        }
    }

    /**
     * Called from CancelOrderConfirmListener; PUTs cancelled=true and cancelledby=Customer to
     * deliveries/updateCustomerDelivery, keyed by the customer id, not a delivery id.
     */
    final void cancelOrder(final Customer customer) {

        try {
            String cancelOrderRequestUrl = getString(R.string.server_url) + "deliveries/updateCustomerDelivery/" + customer.getCustomerId();

            StringRequest cancelOrderRequest = new StringRequest(Request.Method.PUT, cancelOrderRequestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    messageText.setText(R.string.customer_order_cancelled);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
                    statusText.setText(R.string.connected);
                    try {
                        Toast.makeText(getContext(), R.string.customer_order_cancelled, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    Log.e("Response", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    messageText.setText(R.string.check_network);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                    statusText.setText(R.string.not_connected);
                    Log.e("Response", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> forCancellation = new HashMap<String, String>();
                    forCancellation.put("cancelled", "true");
                    forCancellation.put("cancelledby", "Customer");
                    return forCancellation;
                }
            };

            app.maps.AppRequestQueue.get(requireContext()).add(cancelOrderRequest);

        } catch (Exception e) {
            // Unlike requestCancelOrder, a failure while building or queueing here hides
            // progressBar.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Looks countView up again by the same id, R.id.textView10; the caller stores the result. e.g.
     * 9 becomes 10 and is shown, while 10 stays 10 with the text unchanged.
     */
    private int incrementCount(int quantity) {
        TextView countView = (TextView) rootView.findViewById(R.id.textView10);
        if (quantity < 10) {
            ++quantity;
            countView.setText(String.valueOf(quantity));
        }
        return quantity;
    }

    /**
     * Floor of 0: 1 becomes 0 and is shown, 0 stays 0.
     */
    private int decrementCount(int quantity) {
        TextView countView = (TextView) rootView.findViewById(R.id.textView10);
        if (quantity > 0) {
            --quantity;
            countView.setText(String.valueOf(quantity));
        }
        return quantity;
    }

    /**
     * Queues a vendor lookup. When the reply arrives, it puts the vendor marker at the first
     * element's latitude and longitude and records vendorLocation. Without a vendor it instead
     * shows one of two alternating registration hints.
     */
    private LatLng fetchVendorLocation(Customer customer) {
        // One-element arrays so the response callback can store the coordinates it parses.
        final Double[] lat = {0.0};
        final Double[] longitudes = {0.0};

        if (customer.getVendorId() != 0) {
            try {
                final String vendorRequestUrl = getString(R.string.server_url) + "vendors/readVendorById/" + customer.getVendorId();

                StringRequest vendorRequest = new StringRequest(Request.Method.GET, vendorRequestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray vendorResponse = new JSONArray(response);
                            // An empty array makes getJSONObject(0) throw, which shows the
                            // vendor-location error and leaves the marker and vendorLocation as
                            // they were.
                            JSONObject vendor = vendorResponse.getJSONObject(0);
                            lat[0] = vendor.getDouble("latitude");
                            longitudes[0] = vendor.getDouble("longitude");
                            messageText.setText(R.string.customer_vendor_location_retrieved);
                            if (marker != null) {
                                if (marker.isInfoWindowShown()) {
                                    // The marker is recreated only when its getPosition() differs from
                                    // the fetched coordinates. The isInfoWindowShown() branch differs
                                    // from the other only by also calling showInfoWindow().
                                    if (!marker.getPosition().equals(new LatLng(lat[0], longitudes[0]))) {
                                        marker.remove();
                                        marker = map.addMarker(new MarkerOptions().position(new LatLng(lat[0], longitudes[0])));
                                    }
                                    marker.setTitle(getContext().getResources().
                                            getString(R.string.vendor_details));
                                    marker.showInfoWindow();
                                } else {
                                    if (!marker.getPosition().equals(new LatLng(lat[0], longitudes[0]))) {
                                        marker.remove();
                                        marker = map.addMarker(new MarkerOptions().position(new LatLng(lat[0], longitudes[0])));
                                    }
                                    marker.setTitle(getContext().getResources().
                                            getString(R.string.vendor_details));
                                }
                            } else {
                                // The first successful fetch creates the marker; later fetches
                                // reuse or replace it in the branch above.
                                marker = map.addMarker(new MarkerOptions().position(new LatLng(lat[0], longitudes[0])));
                                marker.setTitle(getContext().getResources().
                                        getString(R.string.vendor_details));
                            }
                            // These two are what nextOrderLayout's click needs to zoom to the
                            // vendor.
                            vendorLocation = new LatLng(lat[0], longitudes[0]);
                            vendorLocationStatus = 1;
                            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
                            statusText.setText(R.string.connected);
                            if (vendorLookupPending)
                                vendorLookupPending = false;
                        } catch (Exception e) {
                            messageText.setText(R.string.customer_error_retrieving_vendor_location);
                            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                            statusText.setText(R.string.not_connected);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        messageText.setText(R.string.customer_error_retrieving_vendor_location);
                        statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                        statusText.setText(R.string.not_connected);
                    }
                });

                app.maps.AppRequestQueue.get(getContext()).add(vendorRequest);

            } catch (Exception e) {
                // Reached when building or queueing fails, e.g. getString on a detached fragment.
                messageText.setText(R.string.customer_error_retrieving_vendor_location);
                statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                statusText.setText(R.string.not_connected);
            }

        } else {
            // Alternate between the two hints on each call
            if (registrationHintShown)
                new IntTextTask(messageText, R.string.customer_not_registered_to_vendor)
                        .execute();
            else
                new IntTextTask(messageText, R.string.customer_modify_instruction)
                        .execute();
            // Flipped after each call: registrationHintShown starts true, so the not-registered
            // text comes first, then the modify instruction, and so on.
            registrationHintShown = !registrationHintShown;
        }

        return new LatLng(lat[0], longitudes[0]);
    }

    /**
     * Fetches the vendor's pending deliveries and works out how many are listed ahead of this
     * customer's. The result goes into pendingPosition for the pending count and countLayout's
     * message.
     */
    private void fetchPendingOrderCount(final Customer customer) {
        try {
            String pendingOrderRequestUrl = getString(R.string.server_url) + "deliveries/getPendingVendorDelivery/" + customer.getVendorId();

            StringRequest pendingOrderRequest = new StringRequest(Request.Method.GET, pendingOrderRequestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A malformed list throws before pendingPosition is set, and the empty
                        // catch below drops it.
                        JSONArray customerPendingDeliveries = new JSONArray(response);

                        // e.g. customer ids [7, 4, 9] for customer 9 give 2; if the customer isn't
                        // listed, the loop runs to the end and the result is the list length, here
                        // 3.
                        int position = 0;

                        // An empty queue is marked -2 so countLayout's click can tell it apart
                        // from the -1 still-loading state.
                        if (customerPendingDeliveries.length() == 0) {
                            pendingPosition = -2;
                            pendingProgress.setVisibility(View.GONE);
                            messageText.setText(R.string.customer_no_orders_with_vendor);
                            pendingCountText.setText(String.valueOf(0));
                        } else {
                            // Count the pending deliveries ahead of this customer's one
                            for (int i = 0; i < customerPendingDeliveries.length(); i++) {
                                JSONObject pendingCustomerDelivery = customerPendingDeliveries.getJSONObject(i);
                                // Compared as text, so the server's customerid must match
                                // String.valueOf of the local id exactly.
                                if (pendingCustomerDelivery.getString("customerid").
                                        equals(String.valueOf(customer.getCustomerId())))
                                    break;

                                ++position;
                            }

                            pendingPosition = position;
                            pendingProgress.setVisibility(View.GONE);
                            pendingCountText.setText(String.valueOf(pendingPosition));

                            // 0 means this customer's delivery is the first one listed; 1 and
                            // above share the pending-delivery message.
                            if (pendingPosition == 1) {
                                messageText.setText(pendingPosition + " " + getContext().getResources()
                                        .getString(R.string.customer_pending_delivery));
                            } else if (pendingPosition == 0) {
                                messageText.setText(R.string.customer_next_delivery);
                            } else if (pendingPosition > 1) {
                                messageText.setText(pendingPosition + " " + getContext().getResources()
                                        .getString(R.string.customer_pending_delivery));
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    messageText.setText(R.string.customer_error_retrieving_delivery);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                    statusText.setText(R.string.not_connected);
                }
            });

            app.maps.AppRequestQueue.get(getContext()).add(pendingOrderRequest);

        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pollers read this volatile flag from their own threads; nothing else here stops
        // them.
        polling = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
        if (requestCode == 1 && permissions.length == 1 && permissions[0] == "android.permission.ACCESS_FINE_LOCATION") {
            int res = results[0];
        }
    }

}
