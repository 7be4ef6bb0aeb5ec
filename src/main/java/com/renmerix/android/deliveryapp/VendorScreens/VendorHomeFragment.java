/*
 * Runs a vendor's map home screen. It polls the server every 3 seconds for the vendor's pending
 * deliveries and keeps one marker per customer id, plus a searchable list of those ids, in step
 * with the reply. From there the vendor can open, complete or cancel an order, or draw a driving
 * route to it. onCreateView builds the views and listeners once and requests a map whose
 * onMapReady starts location updates and the polling thread. Marker titles are customer ids and
 * are the key that joins markers, customerIdList, nextOrderCustomerId, navigationMarker and
 * navigationTarget. A route goes from buildDirectionsUrl through fetchRoute, parseDirections,
 * parseRoutes, decodePolyline and drawPolylines to drawRoute, and each failing step resets the
 * navigate button and any drawn route.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Customer;
import models.Delivery;
import models.Vendor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own map callback, so getMapAsync in onCreateView leads to onMapReady. It is also the
 * marker click listener that onMapReady registers, and marker taps then reach onMarkerClick.
 */
public class VendorHomeFragment extends Fragment implements com.google.android.gms.maps.OnMapReadyCallback, GoogleMap.OnMarkerClickListener //Implements Google Maps Callback
{
    /**
     * Replaced in onCreateView by the LoggedVendor intent extra. onMapReady reads its coordinates
     * and the polling thread passes it to refreshPendingOrders. It is also put back into the
     * activity intent when the settings fragment opens.
     */
    private Vendor loggedVendor = new Vendor();
    /**
     * Customer id of the route being drawn or waiting to be drawn, where 0 means none. The
     * navigate dialog, the NavigatedVendor extra and auto-navigation set it. Cancelling a route,
     * or removing that customer's order, sets it back to 0.
     */
    private Customer navigationTarget = new Customer();
    /**
     * Read again from the NavigatedVendor extra on every onCreateView call. A nonzero id that
     * differs from navigationTarget becomes the new target for auto-navigation.
     */
    private Customer navigatedVendor = new Customer();

    /**
     * Built on the first onCreateView call and returned unchanged afterwards. The views, listeners
     * and map fragment are therefore created only once per fragment instance.
     */
    private View rootView;

    private RelativeLayout nextOrderLayout;
    private RelativeLayout countLayout;
    private RelativeLayout searchLayout;

    /**
     * Connection icon and text: every successful poll or location update sets them to connected,
     * and every failed one sets them to not connected.
     */
    private TextView connectionStatusText;
    /**
     * Shows the result of whatever ran last. Each handler overwrites it, so a later poll replaces
     * an earlier message.
     */
    private TextView statusText;
    private TextView orderCountText;

    /**
     * Cancel, navigate and complete all act on selectedMarker. The navigate button also switches
     * between start and cancel style depending on routePolyline.
     */
    private ImageButton settingsButton;
    private ImageButton cancelButton;
    private ImageButton navigateButton;
    private ImageButton completeButton;

    /**
     * Shown only while ordersListView is visible, and it hides the list again.
     */
    private FloatingActionButton toggleListButton;

    /**
     * loadingProgressBar covers single-order work such as loading, completing, cancelling and
     * navigating. refreshProgressBar is hidden at the end of each successful poll.
     */
    private ProgressBar loadingProgressBar;
    private ProgressBar refreshProgressBar;

    private ListView ordersListView;

    /**
     * Holds every marker created from the pending list. Lookups by customer id compare getTitle() with
     * the id.
     */
    private List<Marker> markers = new ArrayList<>();

    /**
     * Ids from the latest non-empty reply, in server order. They are compared with customerIdList
     * to find customers that are no longer pending, then copied into it.
     */
    private List<String> fetchedCustomerIds = new ArrayList<>();
    /**
     * Backing list of ordersAdapter. It holds either the ids from the last poll or one placeholder
     * text (retrieving or no pending orders). The click handlers detect the placeholder by
     * comparing element 0 with those strings.
     */
    private List<String> customerIdList = new ArrayList<>();

    /**
     * Marker the vendor last tapped or picked from the list or the next-order box. Cancel,
     * complete and navigate act on it, and while it is null they only show a toast.
     */
    private Marker selectedMarker;
    /**
     * Marker of the route on screen. Every navigation failure branch builds its status text from
     * this marker's title.
     */
    private Marker navigationMarker;

    /**
     * Non-null while a route is drawn. The navigate button then asks to cancel the route instead
     * of starting one.
     */
    private Polyline routePolyline;

    /**
     * Origin for directions. It is null when location permission is off or there is no last known
     * fix, and every network-provider fix replaces it.
     */
    private Location currentLocation;

    /**
     * Last delivery loaded by loadDelivery. The info window and the detail screen read it when
     * they are shown or clicked, not when the load finishes.
     */
    private Delivery currentDelivery = new Delivery();

    private GoogleMap map;

    /**
     * Bound to customerIdList. Each poll replaces it with a fresh adapter over the same list.
     */
    private ArrayAdapter<String> ordersAdapter;

    /**
     * Reset to 0 in onCreateView when a new NavigatedVendor arrives. Set to 1 in refreshPendingOrders when
     * auto-navigation starts.
     */
    private int autoNavigateState = 0; //0 = NotStarted, 1 = Navigation Fetch Started

    /**
     * Customer id of the first element of the last non-empty reply. An empty string means there is
     * no next order, and it is cleared when that customer's marker is removed.
     */
    private String nextOrderCustomerId = "";

    /**
     * true means the polling thread has not been started yet. It is cleared before the start, so
     * later onMapReady calls start no second thread.
     */
    private Boolean threadStarted = true;

    /**
     * Cleared when this fragment is destroyed, and the polling thread ends when it next wakes.
     */
    private volatile boolean polling = true;

    /**
     * Loads the delivery for the tapped marker. Its title must parse as an int, or parseInt throws a
     * NumberFormatException here.
     */
    @Override
    public boolean onMarkerClick(Marker marker) //Marker Selected
    {
        // Remembered so the cancel, complete and navigate buttons act on this marker.
        selectedMarker = marker;
        loadDelivery(Integer.parseInt(marker.getTitle()), marker);
        // Returning false keeps the map's default click handling, which centres the marker and
        // shows its info window. The window itself is rendered by the adapter that loadDelivery
        // installs.
        return false;
    }

    /**
     * Runs when the map requested in onCreateView is ready. It stores the map, turns on the
     * location layer if the permission is granted, starts network location updates, moves the
     * camera to the vendor, and starts the polling thread once. The polling thread starts only
     * here, after map is set, so no refresh reads map before it exists.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Every later map call in this class reads this field.
        map=googleMap;

        //Enable Location
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            map.setMyLocationEnabled(true);
        else
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        // Used below both for the last known fix and for continuous network updates.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Marker taps now reach onMarkerClick.
        map.setOnMarkerClickListener(this);

        //Set Initial Position
        // Without the permission (asked for above) the location can't be read or followed.
        currentLocation = map.isMyLocationEnabled() ? locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false)) : null;
        // The camera starts at the vendor's stored coordinates from the server, not at the device
        // fix.
        LatLng currentLatLng = new LatLng(loggedVendor.getLatitude(), loggedVendor.getLongitude());
        try
        {
            // Zoom level 20 is a close street-level view. Failures of the camera call are ignored.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 20));
        }catch (Exception e) {}

        //Update on Location Changed
        if (map.isMyLocationEnabled()) locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {
            // minTime 0 and minDistance 0 deliver every network fix. Each one is sent to the
            // server before it becomes the origin for the next route.
            @Override
            public void onLocationChanged(Location location) {
                // Each new fix is sent to the server as the vendor's location.
                updateVendorLocation(loggedVendor, location);
                currentLocation = location;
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

        //Set Initial Position
        try
        {
            // Moves the camera to the same stored coordinates again after the listener is
            // registered.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 20));
        }catch (Exception e) {}

        //Set Current Location
        updateVendorLocation(loggedVendor, currentLocation);

        if(threadStarted)
        {
            Log.i("INFO", "--------------New VendorHome Thread Started--------------");
            threadStarted = false;
            // Each pass only queues a Volley request and then sleeps again. Polls go out every 3
            // seconds whether or not the previous reply has arrived.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // The first refresh comes 3 seconds after the map is ready. An
                            // interrupted sleep just refreshes early; the loop ends once this fragment is destroyed.
                            Thread.sleep(3000);
                        } catch (Exception e) {
                        }
                        if (!polling)
                            return;
                        // Passes the field, so a vendor replaced later is picked up on the next
                        // pass.
                        refreshPendingOrders(loggedVendor);
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the first call builds the layout and listeners. Later calls reuse rootView and only
        // re-read the NavigatedVendor extra below.
        if(rootView==null)
        {
            Log.i("INFO", "-----------------New VendorHome Instance created-----------------");

            super.onCreate(savedInstanceState);

            // Lifts every StrictMode thread check for the thread running this, so disk or network
            // work on it is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            //Inflate The Layout
            rootView = inflater.inflate(R.layout.fragment_vendor_home, container, false);

            //Set Fragment
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            fragmentTransaction.replace(R.id.map, mapFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // The map arrives later through onMapReady, which then starts location updates and
            // polling.
            mapFragment.getMapAsync(this);

            //Get The views:
            loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar10);
            // Hidden until an order action starts.
            loadingProgressBar.setVisibility(View.GONE);

            refreshProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar17);
            orderCountText = (TextView) rootView.findViewById(R.id.textView50);
            countLayout = (RelativeLayout) rootView.findViewById(R.id.countLayout);
            // Placeholder until the first poll answers. The click handlers compare element 0 with
            // this text to know that no reply has come yet.
            customerIdList.add(getContext().getResources().getString(R.string.retrieving_orders));

            // Tapping the count box writes the list state into statusText. For example, three
            // pending ids give "3 " followed by the pending-orders text.
            countLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The placeholders count as one element, so they are checked by text before
                    // any count is shown.
                    if(customerIdList.size()>0)
                    {
                        if(customerIdList.get(0).equals(getContext().getResources().getString(R.string.retrieving_orders))) statusText.setText(R.string.retrieving_orders);
                        else if(customerIdList.get(0).equals(getContext().getResources().getString(R.string.vendor_no_pending_orders))) statusText.setText(R.string.vendor_no_pending_orders);
                        else statusText.setText(customerIdList.size()+" "+getContext().getResources().getString(R.string.vendor_pending_orders));
                    } else statusText.setText(R.string.vendor_no_pending_orders);

                    // Acts on the adapter in the field, which the latest poll may have replaced.
                    ordersAdapter.notifyDataSetChanged();
                }
            });

            nextOrderLayout = (RelativeLayout) rootView.findViewById(R.id.nextOrderLayout);
            // Jumps to the marker of the first pending customer and loads its delivery. Element 0
            // is read without a size check, and each refresh branch refills the list right after
            // clearing it.
            nextOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(customerIdList.get(0).equals(getContext().getResources().getString(R.string.retrieving_orders))) statusText.setText(R.string.retrieving_orders);
                    else {
                        // Empty means no reply has named a next order, or that customer has since
                        // been removed.
                        if (nextOrderCustomerId.equals("")) statusText.setText(R.string.vendor_no_pending_orders);
                        else
                        {
                            String customerId = nextOrderCustomerId;
                            statusText.setText(getContext().getResources().getString(R.string.vendor_next_order)+" "+customerId);
                            // Markers are matched by title. With one marker per id this loads one
                            // delivery, and with no match nothing happens.
                            for (Marker m : markers) {
                                if (m.getTitle().equals(customerId)) {
                                    LatLng latLng = m.getPosition();
                                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
                                    ordersListView.setVisibility(View.INVISIBLE);
                                    selectedMarker = m;
                                    loadDelivery(Integer.parseInt(m.getTitle()), selectedMarker);
                                }
                            }
                        }
                    }
                }
            });

            settingsButton = (ImageButton) rootView.findViewById(R.id.settings);
            // Opens the settings screen in fragment_container_1 on the back stack. The current
            // loggedVendor is first stored in the activity intent under LoggedVendor.
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Log.i("VendorSettings", "New");
                    VendorSettingsFragment fragment = new VendorSettingsFragment();
                    getActivity().getIntent().putExtra("LoggedVendor", loggedVendor);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container_1, fragment, "VendorSettings");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            cancelButton = (ImageButton) rootView.findViewById(R.id.button35);
            navigateButton = (ImageButton) rootView.findViewById(R.id.button30);
            completeButton = (ImageButton) rootView.findViewById(R.id.button34);

            toggleListButton = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton);

            //Get The Logged Vendor
            loggedVendor = (Vendor) getActivity().getIntent().getSerializableExtra("LoggedVendor");

            //Get the Views
            ordersListView = (ListView) rootView.findViewById(R.id.listView1);
            connectionStatusText = (TextView) rootView.findViewById(R.id.textView30);
            statusText = (TextView) rootView.findViewById(R.id.textView31);

            //Set The Views:
            connectionStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
            connectionStatusText.setText(R.string.connected);
            // The welcome text stays until the first poll or location update overwrites it.
            statusText.setText(getContext().getResources().getString(R.string.welcome) + " " + loggedVendor.getName());

            // The adapter shows customerIdList itself, so changes to the list appear once the
            // adapter is notified.
            ordersAdapter = new ArrayAdapter<>(rootView.getContext(), R.layout.window_vendor_home_search_list, customerIdList);
            ordersListView.setAdapter(ordersAdapter);

            // The list stays hidden until the search box is tapped, and the toggle button is shown
            // together with it.
            ordersListView.setVisibility(View.INVISIBLE);
            toggleListButton.hide();

            searchLayout = (RelativeLayout) rootView.findViewById(R.id.searchLayout);
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) //Search in List
                {
                    ordersListView.setVisibility(View.VISIBLE);
                    toggleListButton.show();
                }
            });

            toggleListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ordersListView.setVisibility(View.INVISIBLE);
                    toggleListButton.hide();
                }
            });

            // The tapped item is a customer id or a placeholder text. A placeholder matches no
            // marker title, so the list just closes.
            ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
                {
                    String customerId = (String) adapter.getItemAtPosition(position);

                    for (Marker m : markers) {
                        if (m.getTitle().equals(customerId)) {
                            LatLng latLng = m.getPosition();
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
                            ordersListView.setVisibility(View.INVISIBLE);
                            selectedMarker = m;
                            // The camera moves before the load, so the info window opens over the
                            // centred marker.
                            loadDelivery(Integer.parseInt(selectedMarker.getTitle()), selectedMarker);
                        }
                    }

                    ordersListView.setVisibility(View.INVISIBLE);
                    toggleListButton.hide();
                }
            });

            // Asks for confirmation before cancelling the selected order. selectedMarker is read
            // again when Confirm is pressed, not when the dialog opens.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(selectedMarker==null)
                    {
                        try {
                            Toast.makeText(getContext(), R.string.vendor_select_any_order_to_cancel, Toast.LENGTH_SHORT).show();
                        }catch (Exception e) {}
                    }
                    else
                    {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedMarker.getPosition(), 20));
                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                        alertDialogBuilder.setMessage(R.string.vendor_confirm_to_cancel);
                        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The bar is hidden again by the success or error handler of
                                // cancelDelivery, or by its catch.
                                loadingProgressBar.setVisibility(View.VISIBLE);
                                dialog.cancel();
                                cancelDelivery(selectedMarker.getTitle());
                            }
                        });
                        // A null listener makes Cancel just close the dialog.
                        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                        alertDialogBuilder.show();
                    }
                }
            });

            // Same flow as cancel, but it marks the order delivered through completeDelivery.
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(selectedMarker==null)
                    {
                        try {
                            Toast.makeText(getContext(), R.string.vendor_select_any_order_to_complete, Toast.LENGTH_SHORT).show();
                        }catch (Exception e) {}
                    }
                    else
                    {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedMarker.getPosition(), 20));
                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                        alertDialogBuilder.setMessage(R.string.vendor_confirm_to_complete);
                        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                loadingProgressBar.setVisibility(View.VISIBLE);
                                dialog.cancel();
                                completeDelivery(selectedMarker.getTitle());
                            }
                        });
                        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                        alertDialogBuilder.show();
                    }
                }
            });

            // Has two modes, chosen by routePolyline. With a route drawn it offers to cancel that
            // route; otherwise it needs a selected marker and offers to draw a route to it.
            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder;
                    if (routePolyline != null)
                    {
                        alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                        alertDialogBuilder.setMessage(R.string.vendor_confirm_to_cancel_navigate);
                        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The bar is shown and hidden within this handler, since
                                // cancelling a route needs no request.
                                loadingProgressBar.setVisibility(View.VISIBLE);
                                dialog.cancel();
                                routePolyline.remove();
                                routePolyline = null;
                                navigationMarker=null;
                                // Setting the id to 0 stops the auto-navigation check in
                                // refreshPendingOrders from matching this customer.
                                navigationTarget.setCustomerId(0);
                                // Back to the start-navigation look, which drawRoute switches away
                                // from when a route appears.
                                navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
                                navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
                                loadingProgressBar.setVisibility(View.GONE);
                                statusText.setText(R.string.vendor_navigation_cancelled);
                            }
                        });
                    }
                    else
                    {
                        if (selectedMarker == null)
                        {
                            try {
                                Toast.makeText(getContext(), R.string.vendor_select_any_order_to_navigate, Toast.LENGTH_SHORT).show();
                            }catch (Exception e) {}
                            // Java's definite assignment rule needs this return, because
                            // alertDialogBuilder is unassigned on this path and the shared lines
                            // below read it.
                            return;
                        }
                        else
                        {
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedMarker.getPosition(), 20));
                            alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                            alertDialogBuilder.setMessage(R.string.vendor_confirm_to_navigate);
                            alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadingProgressBar.setVisibility(View.VISIBLE);
                                    dialog.cancel();
                                    // navigationMarker has to be set before navigateTo, because
                                    // its failure branches read its title.
                                    navigationMarker = selectedMarker;
                                    // The id is stored in navigationTarget so refreshPendingOrders
                                    // can match the target by id. The title must be numeric.
                                    navigationTarget.setCustomerId(Integer.parseInt(navigationMarker.getTitle()));
                                    navigateTo(navigationMarker);
                                }
                            });
                        }
                    }

                    // Shared by both modes: whichever builder was made gets a Cancel button and is
                    // shown.
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                    alertDialogBuilder.show();
                }
            });
        }
        else Log.i("INFO", "-----------------Using existing VendorHome Instance-----------------");

        //Get and check auto-navigation value
        navigatedVendor = (Customer) getActivity().getIntent().getSerializableExtra("NavigatedVendor");
        // The activity intent must carry a NavigatedVendor extra, or getCustomerId throws here.
        // For example, with target 0 and an extra id of 42, the target becomes 42 and state 0. A
        // later poll that has a marker titled "42" then draws the route, and the same 42 arriving
        // again changes nothing.
        if(navigatedVendor.getCustomerId()!=0 && navigationTarget.getCustomerId()!=navigatedVendor.getCustomerId())
        {
            navigationTarget=navigatedVendor;
            // Reopens auto-navigation for the new target, even if an earlier target already used
            // it.
            autoNavigateState =0;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling thread checks this flag after each sleep and stops without queuing another
        // refresh.
        polling = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) //User authorized or denied Permissions
    {
        // Code 1 matches the request made in onMapReady. The grant branch does nothing, so the
        // location layer and updates come only from onMapReady's own checks.
        if(requestCode == 1){
            if(permissions.length==1 &&
                    permissions[0] == android.Manifest.permission.ACCESS_FINE_LOCATION
                    ){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                }
            }
        }
    }

    /**
     * The thread started in onMapReady calls this every 3 seconds. It brings markers, customerIdList and
     * the adapter in line with the server's pending list, drops the route when its customer is no
     * longer pending, and starts auto-navigation once. An exception in the response handler stops
     * the update at that point without a message.
     */
    private void refreshPendingOrders(Vendor loggedVendor)
    {
        try {
            // The vendor id selects this vendor's pending deliveries. Each element of the reply
            // must have customerid, latitude and longitude.
            String url = getString(R.string.server_url) + "deliveries/getPendingVendorDelivery/" + loggedVendor.getVendorId();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                // An empty reply removes every marker, clears the route if it
                                // belonged to a removed marker, and shows the no-pending
                                // placeholder.
                                if (jsonArray.length()==0) {
                                    statusText.setText(R.string.no_orders);
                                    // Walks a copy so that removing from markers inside the loop
                                    // does not break the iteration.
                                    for(Marker m : new ArrayList<>(markers))
                                    {
                                        m.remove();
                                        markers.remove(m);
                                        if (m.getTitle().equals(nextOrderCustomerId)) //The next order is no longer pending
                                        {
                                            nextOrderCustomerId = "";
                                        }
                                        try
                                        {
                                            // With no navigation marker, getTitle throws and the
                                            // catch skips the route clean-up.
                                            if (navigationMarker.getTitle().equals(m.getTitle())) {
                                                routePolyline.remove();
                                                navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
                                                navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
                                                routePolyline = null;
                                                navigationTarget.setCustomerId(0);
                                                selectedMarker = null;
                                            }
                                        }catch (Exception e) {}
                                    }
                                    customerIdList.clear();
                                    // The count box shows 0 while the list holds only the
                                    // placeholder.
                                    orderCountText.setText("0");
                                    refreshProgressBar.setVisibility(View.GONE);
                                    customerIdList.add(getContext().getResources().getString(R.string.vendor_no_pending_orders));
                                    // A new adapter over the same list is bound, so the list view
                                    // redraws with the placeholder.
                                    ordersAdapter = new ArrayAdapter<>(rootView.getContext(), R.layout.window_vendor_home_search_list, customerIdList);
                                    ordersAdapter.notifyDataSetChanged();
                                    ordersListView.setAdapter(ordersAdapter);
                                    ordersListView.requestLayout();
                                }
                                else
                                {
                                    // Rebuilt from this reply alone, in server order.
                                    fetchedCustomerIds.clear();
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        Double l1, l2;
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // Element 0 of the reply becomes the order the next-order
                                        // box jumps to.
                                        if(i==0) nextOrderCustomerId = jsonObject.getString("customerid");
                                        String id = jsonObject.getString("customerid");
                                        fetchedCustomerIds.add(id);
                                        l1 = jsonObject.getDouble("latitude");
                                        l2 = jsonObject.getDouble("longitude");
                                        // An id not in the previous poll's list gets a new marker.
                                        // On the first reply the list holds only the placeholder,
                                        // so every id gets one. customerIdList is updated only
                                        // after this loop, so an id repeated within one reply gets
                                        // a marker for each occurrence.
                                        if (!customerIdList.contains(id))
                                        {
                                            markers.add(map.addMarker(new MarkerOptions().position(new LatLng(l1, l2)).title(id)));
                                        }
                                        // True only for ids from the previous poll, because the
                                        // list is not changed inside this loop.
                                        if (customerIdList.contains(id)) {
                                            for (Marker m : markers)
                                            {
                                                if (m.getTitle().equals(id)) {
                                                    // A known id keeps its marker unless the fetched
                                                    // latitude or longitude differs from m.getPosition(). In that
                                                    // case the marker is replaced.
                                                    if (m.getPosition().longitude != l2 || m.getPosition().latitude != l1) {
                                                        // When the moved marker is the route target, the
                                                        // route is redrawn to the new spot. For example, a
                                                        // customer moving from (10.0, 20.0) to (10.001,
                                                        // 20.0) loses the old marker and route, gets a new
                                                        // marker, and navigateTo draws again from
                                                        // currentLocation.
                                                        if (routePolyline != null && navigationMarker != null && m.getPosition().equals(navigationMarker.getPosition())) {
                                                            routePolyline.remove();
                                                            routePolyline = null;
                                                            markers.remove(m);
                                                            m.remove();
                                                            Marker newMarker = map.addMarker(new MarkerOptions().position(new LatLng(l1, l2)).title(id));
                                                            markers.add(newMarker);
                                                            navigationMarker = newMarker;
                                                            navigateTo(navigationMarker);
                                                        } else {
                                                            // A moved marker that is not the route target is
                                                            // just replaced at the new position.
                                                            markers.remove(m);
                                                            m.remove();
                                                            markers.add(map.addMarker(new MarkerOptions().position(new LatLng(l1, l2)).title(id)));
                                                        }
                                                        // The list has changed under this loop, and an id has one marker
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // A previous id missing from fetchedCustomerIds has its marker
                                    // removed. The placeholder text is also missing, but no marker
                                    // carries that title, so nothing is removed for it.
                                    for(String customerId : customerIdList) //Remove markers of customers no longer pending
                                    {
                                        if(!fetchedCustomerIds.contains(customerId))
                                        {
                                            for(Marker m : new ArrayList<>(markers))
                                            {
                                                if(m.getTitle().equals(customerId))
                                                {
                                                    m.remove();
                                                    markers.remove(m);
                                                    if(customerId.equals(nextOrderCustomerId)) //The next order is no longer pending
                                                    {
                                                        nextOrderCustomerId="";
                                                    }
                                                    try {
                                                        if (navigationMarker.getTitle().equals(m.getTitle())) //If Navigation Marker
                                                        {
                                                            // The route, target id and selection are dropped so
                                                            // that nothing acts on an order the server no longer
                                                            // lists.
                                                            routePolyline.remove();
                                                            navigationTarget.setCustomerId(0);
                                                            navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
                                                            navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
                                                            routePolyline=null;
                                                            selectedMarker=null;

                                                            // Clearing it makes later failure and clean-up
                                                            // checks skip this removed marker.
                                                            navigationMarker = null;
                                                        }
                                                    }catch (Exception e) {}
                                                }
                                            }
                                        }
                                    }
                                    // After this the list holds exactly the fetched ids in reply
                                    // order, and the next poll compares against it.
                                    customerIdList.clear();
                                    customerIdList.addAll(fetchedCustomerIds);
                                    ordersAdapter = new ArrayAdapter<>(rootView.getContext(), R.layout.window_vendor_home_search_list, customerIdList);
                                    ordersAdapter.notifyDataSetChanged();
                                    ordersListView.setAdapter(ordersAdapter);
                                    ordersListView.requestLayout();
                                    refreshProgressBar.setVisibility(View.GONE);
                                    // For example, a reply of three deliveries shows 3.
                                    orderCountText.setText(String.valueOf(customerIdList.size()));
                                    statusText.setText(R.string.vendor_updated_customer_list);
                                    connectionStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
                                    connectionStatusText.setText(R.string.connected);
                                    // Auto-navigation starts once the marker of a nonzero
                                    // navigationTarget exists. Setting state 1 keeps later
                                    // refreshes from starting it again. Ids compare as strings: 42
                                    // matches a title of "42" but not "042".
                                    if(autoNavigateState==0)
                                    {
                                        if (navigationTarget.getCustomerId()!=0)
                                        {
                                            for (Marker m : markers)
                                            {
                                                //If Navigation marker
                                                if (m.getTitle().equals(navigationTarget.getCustomerId() + ""))
                                                {
                                                    autoNavigateState = 1;
                                                    loadingProgressBar.setVisibility(View.VISIBLE);
                                                    navigationMarker = m;
                                                    // The auto-navigated marker also becomes the
                                                    // selection, so cancel and complete act on it.
                                                    selectedMarker = navigationMarker;
                                                    navigateTo(m);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // On a failed request, markers and the list keep their last state and
                            // only the status and connection indicator change.
                            statusText.setText(R.string.vendor_could_not_retrieve_customer_list);
                            connectionStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                            connectionStatusText.setText(R.string.not_connected);
                        }
                    }
            );
            // The outer catch also absorbs getString or getContext failing once the fragment is
            // detached, so that poll ends without a message.
            app.maps.AppRequestQueue.get(getContext()).add(stringRequest);
        } catch (Exception e) {}
    }

    /**
     * Fetches the deliveries of one customer and keeps the last in currentDelivery. It then
     * installs an info-window adapter that fills in details only for that customer, opens the
     * window on the given marker, and makes a click on the window open VendorOrderDetail.
     */
    private void loadDelivery(int customerId, Marker marker)
    {
        try {
            loadingProgressBar.setVisibility(View.VISIBLE);
            String url = getString(R.string.server_url) + "deliveries/readCustomerDelivery/" + customerId;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                // An empty reply leaves currentDelivery unchanged and opens no
                                // window.
                                if(jsonArray.length()==0) statusText.setText(R.string.no_orders);
                                else
                                {
                                    // Each element replaces currentDelivery, so with three
                                    // elements the third is the one kept.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        currentDelivery = new Delivery();
                                        currentDelivery.setDeliveryId(jsonObject.getString("_id"));
                                        currentDelivery.setCustomerId(jsonObject.getString("customerid"));
                                        currentDelivery.setCount(jsonObject.getInt("count"));
                                        currentDelivery.setTimeOfBooking(jsonObject.getString("timeofbooking"));
                                        currentDelivery.setDelivered(jsonObject.getBoolean("delivered"));
                                        currentDelivery.setVendorId(jsonObject.getString("vendorid"));
                                        currentDelivery.setTimeOfDelivery(jsonObject.getString("timeofdelivery"));
                                        currentDelivery.setLatitude(jsonObject.getDouble("latitude"));
                                        currentDelivery.setLongitude(jsonObject.getDouble("longitude"));
                                        currentDelivery.setCancelled(jsonObject.getBoolean("cancelled"));
                                        currentDelivery.setCancelledBy(jsonObject.getString("cancelledby"));
                                        currentDelivery.setCancelledReason(jsonObject.getString("cancelledreason"));
                                    }

                                    // The adapter is set on the whole map and replaced on every
                                    // load, so any marker's window is rendered against the latest
                                    // currentDelivery.
                                    map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                        @Override
                                        public View getInfoContents(Marker marker) {
                                            return null;
                                        }
                                        @Override
                                        public View getInfoWindow(Marker marker)
                                        {
                                            // Because getInfoWindow returns a view, it replaces
                                            // the whole default window, and getInfoContents is not
                                            // used.
                                            View infoWindow = LayoutInflater.from(getContext()).inflate(R.layout.window_vendor_home_map_marker, null);

                                            TextView customerId = (TextView) infoWindow.findViewById(R.id.textView87);
                                            TextView count = (TextView) infoWindow.findViewById(R.id.textView85);
                                            TextView date = (TextView) infoWindow.findViewById(R.id.textView86);
                                            TextView customerName = (TextView) infoWindow.findViewById(R.id.textView6);

                                            // Only the marker whose title equals the loaded customer
                                            // id shows details. Every other marker shows the
                                            // retrieving text.
                                            if(!marker.getTitle().equals(currentDelivery.getCustomerId()))
                                            {
                                                customerId.setText(marker.getTitle());
                                                customerName.setText(R.string.vendor_retrieving_data);
                                                count.setText(R.string.vendor_retrieving_data);
                                                date.setText(R.string.vendor_retrieving_data);
                                            }
                                            else
                                            {
                                                customerId.setText(currentDelivery.getCustomerId());
                                                customerName.setText(currentDelivery.getDeliveryId());
                                                count.setText(Integer.toString(currentDelivery.getCount()));
                                                // Drops the last 15 characters of getTimeOfBooking(), so a
                                                // 39-character string keeps 24. A string shorter
                                                // than 15 characters makes substring throw.
                                                date.setText(currentDelivery.getTimeOfBooking().substring(0, currentDelivery.getTimeOfBooking().length()-15));
                                            }

                                            return infoWindow;
                                        }
                                    });

                                    // Shows the window for the marker passed in, which the callers
                                    // set as selectedMarker first.
                                    marker.showInfoWindow();
                                    statusText.setText(R.string.vendor_updated_customer_list);

                                    // The click reads currentDelivery at click time, so a later
                                    // load changes which delivery the detail screen gets.
                                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                        @Override
                                        public void onInfoWindowClick(Marker marker) {
                                            Intent intent = new Intent(getContext(), VendorOrderDetail.class);
                                            intent.putExtra("delivery", currentDelivery);
                                            getContext().startActivity(intent);
                                        }
                                    });
                                }
                            }catch (Exception e) {}
                            // Runs after both a parsed reply and a parse failure, so the bar never
                            // stays on after a response.
                            loadingProgressBar.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            statusText.setText(R.string.vendor_could_not_retrieve_orders_list);
                            loadingProgressBar.setVisibility(View.GONE);
                        }
                    }
            );
            app.maps.AppRequestQueue.get(getContext()).add(stringRequest);
        }catch (Exception e)
        {
            // Reached when the request could not be built or queued, for example when getString
            // fails on a detached fragment.
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Callers set navigationMarker before calling this, because the failure branches from
     * fetchRoute down read navigationMarker.getTitle(). When currentLocation is still null,
     * buildDirectionsUrl throws and the catch below shows the failure toast and resets the button.
     */
    private void navigateTo(Marker marker)
    {
        try {
            Toast.makeText(getContext(), R.string.vendor_trying_to_navigate, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
        // The status names the target by its marker title, which is the customer id.
        statusText.setText(getContext().getResources().getString(R.string.vendor_navigating)+" "+marker.getTitle());

        try
        {
            String url = buildDirectionsUrl(marker);
            fetchRoute(url);
        } catch (Exception e)
        {
            try {
                Toast.makeText(getContext(), R.string.vendor_failed_to_navigate, Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {}
            statusText.setText(getContext().getResources().getString(R.string.vendor_failed_to_navigate)+" "+marker.getTitle());
            loadingProgressBar.setVisibility(View.GONE);

            // Returns the button to start-navigation mode, since no route is drawn after a
            // failure.
            navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
            navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
            if (routePolyline != null) {
                routePolyline.remove();
                routePolyline = null;
            }
        }
    }

    /**
     * Only a failure to queue the request lands in this catch. HTTP failures arrive through the
     * error lambda as an empty body.
     */
    private void fetchRoute(String url)
    {
        try {
            // Volley reads the route off the UI thread and hands its answer, or "" on failure, to parseDirections
            app.maps.AppRequestQueue.get(getContext()).add(new StringRequest(Request.Method.GET, url, this::parseDirections, error -> parseDirections("")));
        } catch (Exception e)
        {
            statusText.setText(getContext().getResources().getString(R.string.vendor_failed_to_navigate)+" "+navigationMarker.getTitle());
            loadingProgressBar.setVisibility(View.GONE);
            navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
            navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
            if(routePolyline!=null)
            {
                routePolyline.remove();
                routePolyline = null;
            }
        }
    }

    /**
     * The request runs on the calling thread, so fetchRoute sends it through Volley instead and the
     * UI thread never waits for it. On failure, data stays "" and
     * parseDirections then fails on it, so the failure status is set again.
     */
    private void downloadUrl(String strUrl) throws IOException
    {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            // Lines are joined with no separators, which leaves a JSON body intact.
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e)
        {
            statusText.setText(getContext().getResources().getString(R.string.vendor_failed_to_navigate)+" "+navigationMarker.getTitle());
            loadingProgressBar.setVisibility(View.GONE);
            navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
            navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
            if(routePolyline!=null)
            {
                routePolyline.remove();
                routePolyline = null;
            }
        }
        finally {
            iStream.close();
            urlConnection.disconnect();
        }
        // Runs after the finally block, so even a failed read passes the empty data on.
        parseDirections(data);
    }

    private void parseDirections(String directions)
    {
        JSONObject jObject;
        try {
            // An empty or non-JSON body throws here, and the catch resets the button and any
            // route.
            jObject = new JSONObject(directions);
            parseRoutes(jObject);
        } catch (Exception e)
        {
            statusText.setText(getContext().getResources().getString(R.string.vendor_failed_to_navigate)+" "+navigationMarker.getTitle());
            loadingProgressBar.setVisibility(View.GONE);
            navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
            navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
            if(routePolyline!=null)
            {
                routePolyline.remove();
                routePolyline = null;
            }
        }
    }

    /**
     * Walks routes, then legs, then steps, and decodes each step's polyline points. The points are
     * kept as strings in maps keyed lat and lng, and drawPolylines parses them back. A reply with
     * no routes leaves the list empty, which leads to the failure branch in drawPolylines.
     */
    private void parseRoutes(JSONObject jObject) //Collects the decoded points of every step, per leg
    {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++)
            {
                JSONArray jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<>();
                for (int j = 0; j < jLegs.length(); j++)
                {
                    JSONArray jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++)
                    {
                        // Each step must have a polyline object with a points string, or the cast
                        // or lookup throws into the catch.
                        String polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> points = decodePolyline(polyline);
                        for (int p = 0; p < points.size(); p++)
                        {
                            HashMap<String, String> point = new HashMap<>();
                            point.put("lat", Double.toString(points.get(p).latitude));
                            point.put("lng", Double.toString(points.get(p).longitude));
                            path.add(point);
                        }
                    }
                    routes.add(path);
                }
            }
        } catch (Exception e)
        {
            statusText.setText(getContext().getResources().getString(R.string.vendor_failed_to_navigate)+" "+navigationMarker.getTitle());
            loadingProgressBar.setVisibility(View.GONE);
            navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
            navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
            if(routePolyline!=null)
            {
                routePolyline.remove();
                routePolyline = null;
            }
        }
        // Runs after the catch as well, using whatever entries routes collected before any error.
        drawPolylines(routes);
    }

    /**
     * Reads pairs of signed values from the text, latitude first and then longitude. Each value is
     * a difference from the previous point and is added to a running total. An empty string gives
     * an empty list, and a string cut short throws from charAt into the caller's catch.
     */
    private List<LatLng> decodePolyline(String encoded) //Decodes an encoded polyline string into coordinates
    {
        List<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < len)
        {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Subtracting 63 turns each character into a 6-bit value. Its low 5 bits carry
                // data and bit 32 says that another chunk follows.
                b = encoded.charAt(index++) - 63;
                // Chunks fill the result from the lowest bits up, 5 bits at a time. For example,
                // chunks 1 then 2 give 1 + (2 << 5) = 65.
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 32);
            // The low bit holds the sign. A result of 4 adds 2, and a result of 3 adds ~1, which
            // is -2.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 32);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            // Totals are in units of 1e-5 degrees. For example, a latitude total of 3850000
            // becomes 38.5.
            poly.add(new LatLng(lat / 100000.0, lng / 100000.0));
        }
        return poly;
    }

    /**
     * Turns every route entry into blue polyline options 20 pixels wide. Each pass overwrites
     * lineOptions, so the options built last are the ones drawn. An empty routes list leaves
     * lineOptions null and takes the failure branch.
     */
    private void drawPolylines(List<List<HashMap<String, String>>> routes)
    {
        ArrayList<LatLng> points = null;
        PolylineOptions lineOptions = null;
        for (int i = 0; i < routes.size(); i++)
        {
            points = new ArrayList<>();
            lineOptions = new PolylineOptions();
            List<HashMap<String, String>> path = routes.get(i);
            for (int j = 0; j < path.size(); j++) {
                HashMap<String, String> point = path.get(j);

                // The coordinates were stored as strings by parseRoutes and are parsed back to
                // doubles here.
                double lat = Double.parseDouble(point.get("lat"));
                double lng = Double.parseDouble(point.get("lng"));
                LatLng position = new LatLng(lat, lng);

                points.add(position);
            }

            lineOptions.addAll(points);
            lineOptions.width(20);
            lineOptions.color(Color.BLUE);
        }

        if (lineOptions != null)
        {
            drawRoute(lineOptions);
        } else {
            statusText.setText(getContext().getResources().getString(R.string.vendor_failed_to_navigate)+" "+navigationMarker.getTitle());
            loadingProgressBar.setVisibility(View.GONE);
            navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
            navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
            if(routePolyline!=null)
            {
                routePolyline.remove();
                routePolyline = null;
            }
        }
    }

    /**
     * Removes any route already drawn, adds the new one, and switches the navigate button to
     * cancel style. This is the only place routePolyline gets a new line, and from then on the
     * navigate button offers to cancel it.
     */
    private void drawRoute(PolylineOptions options)
    {
        if(routePolyline!=null)
        {
            routePolyline.remove();
            navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
            navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
            routePolyline=null;
        }
        routePolyline = map.addPolyline(options);
        navigateButton.setImageResource(R.drawable.ic_navigate_white_24dp);
        navigateButton.setBackgroundResource(R.drawable.ic_rectangle_cancel_btn);
        // Ends the loading shown when navigation was requested.
        loadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Sends the fix to the server as form fields, with the URL keyed by the vendor's login id.
     * Success and failure only change the status and the connection indicator.
     */
    private void updateVendorLocation(Vendor vendor, Location location) //Update Location to customers who requested Location
    {
        try {
            String url = getString(R.string.server_url) + "vendors/updateVendor/" + vendor.getLoginId();
            StringRequest stringReq = new StringRequest(Request.Method.PUT, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            statusText.setText(R.string.vendor_location_updated_to_customers);
                            connectionStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.connected, 0);
                            connectionStatusText.setText(R.string.connected);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            statusText.setText(R.string.vendor_could_not_update_location_to_customers);
                            connectionStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.not_connected, 0);
                            connectionStatusText.setText(R.string.not_connected);
                        }
                    }
            ) {

                // Volley calls this when it builds the request body, so the coordinates are read
                // then from the captured location.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("latitude", "" + location.getLatitude());
                    params.put("longitude", "" + location.getLongitude());

                    return params;
                }
            };
            app.maps.AppRequestQueue.get(getContext()).add(stringReq);
        } catch (Exception e)
        {

        }
    }

    /**
     * Marks the customer's delivery as delivered on the server. When that customer is also the
     * route target, the route is cleared as well. The marker itself stays until a later poll no
     * longer lists the customer.
     */
    private void completeDelivery(String customerId) {
        try {
            String url = getString(R.string.server_url) + "deliveries/updateCustomerDelivery/" + customerId;
            StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loadingProgressBar.setVisibility(View.GONE);
                            // The selection is dropped on success and on failure, so another
                            // action needs a new pick.
                            selectedMarker = null;
                            try{Toast.makeText(getContext(), R.string.vendor_order_completed, Toast.LENGTH_SHORT).show();}catch (Exception e) {}
                            statusText.setText(getContext().getResources().getString(R.string.vendor_order_completed_for)+" "+customerId);
                            try {
                                // With no navigation marker, getTitle throws and the catch skips
                                // the route clean-up.
                                if (navigationMarker.getTitle().equals(customerId)) {
                                    routePolyline.remove();
                                    navigationTarget.setCustomerId(0);
                                    navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
                                    navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
                                    routePolyline = null;
                                    navigationMarker = null;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingProgressBar.setVisibility(View.GONE);
                            try {
                                Toast.makeText(getContext(), R.string.vendor_could_not_complete_order, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {}
                            statusText.setText(getContext().getResources().getString(R.string.vendor_could_not_complete_order_for)+" "+customerId);

                            selectedMarker = null;
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("delivered", "true");
                    // The device's current time as Date.toString text, in the default time zone.
                    params.put("timeofdelivery", "" + Calendar.getInstance().getTime());

                    return params;
                }
            };
            // requireContext throws once the fragment is detached, and the outer catch then hides
            // the loading bar.
            app.maps.AppRequestQueue.get(requireContext()).add(stringRequest);
        } catch (Exception e)
        {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same endpoint as completeDelivery but sends cancellation fields instead. On success
     * it clears the selection and, if this customer is the route target, the route. A failure
     * keeps the selection.
     */
    private void cancelDelivery(String customerId) {
        try {
            String url = getString(R.string.server_url) + "deliveries/updateCustomerDelivery/" + customerId;
            StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loadingProgressBar.setVisibility(View.GONE);
                            selectedMarker = null;
                            try {
                                Toast.makeText(getContext(), R.string.vendor_order_cancelled, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            statusText.setText(getContext().getResources().getString(R.string.vendor_order_cancelled_for)+" "+customerId);

                            try {
                                if (navigationMarker.getTitle().equals(customerId)) {
                                    routePolyline.remove();
                                    navigationTarget.setCustomerId(0);
                                    navigateButton.setImageResource(R.drawable.ic_navigate_accent_24dp);
                                    navigateButton.setBackgroundResource(R.drawable.ic_rectangle_normal_btn);
                                    routePolyline = null;
                                    navigationMarker = null;
                                }
                            } catch (Exception e) {
                            }

                            // The server's reply is logged at error level on success as well.
                            Log.e("Response", response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingProgressBar.setVisibility(View.GONE);
                            try {
                                Toast.makeText(getContext(), R.string.vendor_could_not_cancel_order, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            statusText.setText(getContext().getResources().getString(R.string.vendor_could_not_cancel_order_for)+" "+customerId);

                            Log.e("Response", error.toString());
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("cancelled", "true");
                    // Records that the vendor side made the cancellation.
                    params.put("cancelledby", "Vendor");

                    return params;
                }
            };
            app.maps.AppRequestQueue.get(requireContext()).add(stringRequest);
        } catch (Exception e)
        {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a Directions API request in JSON form for a driving route from currentLocation to the
     * marker, with the key taken from resources. For example, an origin of (10.5, 20.25) gives
     * origin=10.5,20.25. currentLocation must not be null, or this throws into navigateTo's catch.
     */
    private String buildDirectionsUrl(Marker marker)
    {
        String str_origin = "origin=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude();
        String str_dest = "destination=" + marker.getPosition().latitude + "," + marker.getPosition().longitude;
        String parameters = str_origin + "&" + str_dest + "&mode=driving";
        String output = "json";
        // maps_api_url must end with a slash, because the path is appended directly.
        String url = getString(R.string.maps_api_url) + "maps/api/directions/" + output + "?" + parameters+"&key="+getString(R.string.google_maps_key);
        return url;
    }
}
