/*
 * Shows the saved address of the customer linked to the delivery passed in the starting intent.
 * onCreate binds the views and then calls loadAddress, which requests the customer record by id
 * through a Volley queue. The response fills the four text fields and starts a static map image
 * for the stored coordinates. An empty result puts not_available in each field. Any failure while
 * building the request, in the request itself or while parsing the reply puts could_not_retrieve
 * in each field instead, and both of these paths hide the progress bar.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.renmerix.android.deliveryapp.R;

import models.Customer;
import models.Delivery;
import app.maps.StaticMapTask;
import app.maps.AppRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerAddress extends AppCompatActivity {

    private TextView addressView;
    private TextView completeAddressView;
    private TextView floorView;
    private TextView landmarkView;
    private ProgressBar progressBar;
    private ImageView mapView;

    /**
     * Filled field by field from the first record in the reply. If parsing fails partway, the
     * fields already set stay set, but the views are switched to the error text.
     */
    private Customer address = new Customer();

    private void showError() {
        addressView.setText(R.string.could_not_retrieve);
        completeAddressView.setText(R.string.could_not_retrieve);
        floorView.setText(R.string.could_not_retrieve);
        landmarkView.setText(R.string.could_not_retrieve);
        progressBar.setVisibility(View.GONE);
    }

    private void loadAddress(Delivery order) {
        try {
            // A null delivery extra makes getCustomerId throw here, and the outer catch turns that
            // into the error display.
            String url = getString(R.string.server_url) + "customers/readCustomerById/" + order.getCustomerId();
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // An empty array is treated as no customer on record, not as an error.
                        if (jsonArray.length() == 0) {
                            showNotAvailable();
                        } else {
                            // Only the first element is read, and any further elements are
                            // ignored. A missing key or wrong type in it throws JSONException,
                            // which the catch below handles with showError.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            address.setLatitude(jsonObject.getDouble("latitude"));
                            address.setLongitude(jsonObject.getDouble("longitude"));
                            address.setAddress(jsonObject.getString("address"));
                            address.setCompleteAddress(jsonObject.getString("completeAddress"));
                            address.setFloor(jsonObject.getInt("floor"));
                            address.setLandmark(jsonObject.getString("landmark"));
                            address.setUserActive(jsonObject.getBoolean("userActive"));
                            // The map task is given the image view and the progress bar, and it is
                            // started before the text fields are filled.
                            StaticMapTask staticMapTask = new StaticMapTask(getApplicationContext(),
                                    new LatLng(address.getLatitude(), address.getLongitude()), mapView, progressBar);
                            staticMapTask.execute();
                            addressView.setText(address.getAddress());
                            completeAddressView.setText(address.getCompleteAddress());
                            // Converted to a string because setText with an int is treated as a
                            // string resource id; for example, floor 3 would be looked up as
                            // resource 3.
                            floorView.setText(String.valueOf(address.getFloor()));
                            landmarkView.setText(address.getLandmark());
                        }
                    } catch (Exception e) {
                        showError();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showError();
                }
            });

            // Volley runs the request off the main thread and calls both listeners on the main
            // thread, so the callbacks can write to the views directly.
            AppRequestQueue.get(this).add(request);

        } catch (Exception e) {
            showError();
        }
    }

    private void showNotAvailable() {
        addressView.setText(R.string.not_available);
        completeAddressView.setText(R.string.not_available);
        floorView.setText(R.string.not_available);
        landmarkView.setText(R.string.not_available);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_address);
        Delivery order = (Delivery) getIntent().getSerializableExtra("delivery");
        // All views are bound before loadAddress is called, since its callbacks and error paths
        // write to them.
        mapView = findViewById(R.id.imageView17);

        addressView = (TextView) findViewById(R.id.textView5);
        completeAddressView = (TextView) findViewById(R.id.textView6);
        floorView = (TextView) findViewById(R.id.textView7);
        landmarkView = (TextView) findViewById(R.id.textView8);

        progressBar = (ProgressBar) findViewById(R.id.progressBar19);

        ((TextView) findViewById(R.id.textView54)).setText(R.string.complete_address);

        RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.backButtonLayout);
        RelativeLayout refreshButtonLayout = (RelativeLayout) findViewById(R.id.refreshButtonLayout);

        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This screen offers no refresh action, so the refresh button in the layout is hidden.
        refreshButtonLayout.setVisibility(View.GONE);

        loadAddress(order);
    }
}
