/*
 * Lets a customer pick a delivery address by panning a map, then hands the result back to the edit
 * screen through the activity's intent. onCreateView loads the map asynchronously, shows any saved
 * address, and wires the save and back buttons. onMapReady then centers the camera on the saved
 * coordinates or on the device's last known location. Each time the camera settles,
 * selectedPosition takes the camera's center and ReverseGeocodeTask is run for it. Save copies the
 * address text and position into a new Customer under CustomerWithAddress, sets AddressAdded to
 * true, and replaces this fragment with CustomerEditFragment.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.renmerix.android.deliveryapp.R;

import models.Customer;
import app.maps.ReverseGeocodeTask;

public class ModifyAddressFragment extends Fragment implements OnMapReadyCallback {

    private GoogleMap map;
    private TextView addressView;
    private ProgressBar progressBar;
    private Button saveButton;
    private Location lastKnownLocation;
    private Customer loggedCustomer = new Customer();
    private Customer updatedCustomer = new Customer();
    /**
     * One-slot holder shared by onMapReady, the camera-idle listener and the save button; it stays
     * null until a position is known.
     */
    final LatLng[] selectedPosition = {null};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_customer_modify_address, container, false);

        // Reuses a map fragment already found in the child fragment manager; a new one is created
        // and put in the map container only when none is found.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (supportMapFragment == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            supportMapFragment = SupportMapFragment.newInstance();
            transaction.replace(R.id.map, supportMapFragment);
            transaction.commit();
        }
        // onMapReady runs later, once the map has loaded, so selectedPosition is still null for
        // the rest of this method.
        supportMapFragment.getMapAsync(this);

        // showSavedAddress and onMapReady both read this customer's address, so the customer must
        // be loaded before either of them runs.
        loggedCustomer = (Customer) getActivity().getIntent().getSerializableExtra("LoggedCustomer");
        addressView = (TextView) rootView.findViewById(R.id.textView2);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar22);
        saveButton = (Button) rootView.findViewById(R.id.button18);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is picked yet: the tap waits for the map to give a position
                if (selectedPosition[0] == null)
                    return;
                com.renmerix.android.deliveryapp.CustomerScreens.CustomerEditFragment customerEditFragment = new com.renmerix.android.deliveryapp.CustomerScreens.CustomerEditFragment();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                getActivity().getIntent().putExtra("AddressAdded", true);
                // The address is whatever text the view last received, from the geocoder or from
                // showSavedAddress. It is paired with the position the map last reported.
                updatedCustomer.setAddress(addressView.getText().toString());
                updatedCustomer.setLatitude(selectedPosition[0].latitude);
                updatedCustomer.setLongitude(selectedPosition[0].longitude);
                getActivity().getIntent().putExtra("CustomerWithAddress", updatedCustomer);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_2, customerEditFragment);
                transaction.commit();
            }
        });
        showSavedAddress();

        TextView titleView = (TextView) rootView.findViewById(R.id.textView54);
        titleView.setText(R.string.title_select_address);

        RelativeLayout backButtonLayout = (RelativeLayout) rootView.findViewById(R.id.backButtonLayout);
        RelativeLayout refreshButtonLayout = (RelativeLayout) rootView.findViewById(R.id.refreshButtonLayout);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.renmerix.android.deliveryapp.CustomerScreens.CustomerEditFragment editFragment =
                        new com.renmerix.android.deliveryapp.CustomerScreens.CustomerEditFragment();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                // Back sets AddressAdded to false and does not write CustomerWithAddress.
                getActivity().getIntent().putExtra("AddressAdded", false);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_2, editFragment);
                transaction.commit();
            }
        });

        // This screen has no refresh action, so the header's refresh button is hidden.
        refreshButtonLayout.setVisibility(View.GONE);

        return rootView;
    }

    private void showSavedAddress() {
        // The value NA marks a customer with no saved address; case is ignored, so na also
        // matches. With a saved address, the spinner is hidden and the address is shown at once.
        if (!loggedCustomer.getAddress().equalsIgnoreCase("NA")) {
            progressBar.setVisibility(View.GONE);
            addressView.setText(loggedCustomer.getAddress());
        }
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        map = gMap;
        // With the fine-location permission, the map's my-location layer is turned on. Without it,
        // the permission is requested with request code 1 and this method continues without it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        LocationManager locationManager =
                (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // getBestProvider with false also considers disabled providers, and the last known
        // location can be null. A null location leaves no position and no address until the camera
        // goes idle.
        // Without the permission (asked for above) the location can't be read, which counts as null.
        lastKnownLocation = !map.isMyLocationEnabled() ? null : locationManager.getLastKnownLocation(
                locationManager.getBestProvider(criteria, false));
        // With no saved address, the map starts from the device location when one is known and
        // geocodes it at once, so the address text is filled.
        if (loggedCustomer.getAddress().equalsIgnoreCase("NA")) {
            if (lastKnownLocation != null) {
                selectedPosition[0] = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                try {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            selectedPosition[0], 17));
                } catch (Exception ex) {
                }
                // The task is given the position along with the address view and spinner.
                new ReverseGeocodeTask(getContext(), selectedPosition[0], addressView, progressBar).execute();
            }
        } else {
            // With a saved address, the camera centers on its stored coordinates. There is no
            // geocode here because showSavedAddress already filled the text.
            selectedPosition[0] = new LatLng(loggedCustomer.getLatitude(), loggedCustomer.getLongitude());
            try {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        selectedPosition[0], 17));
            } catch (Exception ex) {
            }
        }

        // Runs whenever camera movement ends, including after the animations above, so the picked
        // position follows the map's center and its address is geocoded again each time.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                try {
                    // If reading the camera fails, the previous position is kept and geocoded
                    // again.
                    selectedPosition[0] = map.getCameraPosition().target;
                } catch (Exception ex) {
                }
                new ReverseGeocodeTask(getContext(), selectedPosition[0], addressView, progressBar).execute();
            }
        });
    }
}
