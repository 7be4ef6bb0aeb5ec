/*
 * Shows one delivery's details for a vendor from the Delivery passed in the intent under
 * "delivery": ids, booking time, item count, status and a static map of the delivery location. The
 * status branch picks the status text and icon and decides which optional rows stay visible.
 * Tapping the map or the vendor or customer rows opens another screen. Each of those screens
 * receives the same Delivery object as an intent extra.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerAddress;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerDetail;
import com.renmerix.android.deliveryapp.R;

import models.Delivery;
import app.maps.StaticMapTask;

public class VendorOrderDetail extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_vendor_order_detail);

        //Get the delivery that was clicked on
        final Delivery delivery = (Delivery) getIntent().getSerializableExtra("delivery");

        final ProgressBar progressBar = findViewById(R.id.progressBar19);

        ImageView mapImage = findViewById(R.id.imageView17);

        // StaticMapTask gets the delivery's latitude and longitude together with the target
        // ImageView and progress bar. It is started before the text is filled.
        new StaticMapTask(this, new LatLng(delivery.getLatitude(), delivery.getLongitude()), mapImage, progressBar).execute();

        //Find the views
        LinearLayout cancelledBy = (LinearLayout) findViewById(R.id.cancelledBy);
        LinearLayout cancellationReason = (LinearLayout) findViewById(R.id.cancellationReason);
        LinearLayout timeOfDelivery = (LinearLayout) findViewById(R.id.timeOfDelivery);

        TextView textView54 = findViewById(R.id.textView54);
        TextView textViewName = findViewById(R.id.textView1);
        TextView textViewAddress = findViewById(R.id.textView2);
        TextView textViewTime = findViewById(R.id.textView3);
        TextView textViewContact = findViewById(R.id.textView4);
        TextView textViewLoginid = findViewById(R.id.textView5);
        TextView textViewStatus = findViewById(R.id.textView6);
        TextView textViewDelivered = findViewById(R.id.textView7);
        TextView textViewCancelledBy = findViewById(R.id.textView8);
        TextView textViewReason = findViewById(R.id.textView9);

        // The shared header title view gets this screen's title.
        textView54.setText(R.string.order_details);

        textViewName.setText(delivery.getDeliveryId());
        textViewAddress.setText(delivery.getCustomerId());
        // Drops the last 15 characters of the booking time. The string must be at least 15
        // characters long, or substring throws.
        textViewTime.setText(delivery.getTimeOfBooking().substring(0, delivery.getTimeOfBooking().length() - 15));
        textViewContact.setText(delivery.getVendorId());
        // The count is an int, so String.valueOf turns it into text; setText with a bare int would
        // read it as a resource id.
        textViewLoginid.setText(String.valueOf(delivery.getCount()));

        ImageView status = (ImageView) findViewById(R.id.status);

        // Cancelled takes precedence over delivered. A cancelled delivery shows who cancelled it
        // and why, and never shows a delivery time.
        if (delivery.isCancelled()) {
            //Set the status
            textViewStatus.setText(R.string.cancelled);
            status.setImageResource(R.mipmap.cancelled);
            //Set by whom the order was cancelled
            textViewCancelledBy.setText(delivery.getCancelledBy().equalsIgnoreCase("Customer") ? R.string.customer : R.string.vendor);
            //Set the reason of order cancellation
            textViewReason.setText(delivery.getCancelledReason());
            //Remove the line showing delivered time
            timeOfDelivery.setVisibility(View.GONE);
        } else if (!delivery.isCancelled()) {
            // Delivered shows the trimmed delivery time. Pending hides the delivery-time row,
            // since only delivered orders have one.
            if (delivery.isDelivered()) {
                //Set the status
                textViewStatus.setText(R.string.delivered);
                //Set the image of delivered
                status.setImageResource(R.mipmap.delivered);
                //Set the textViewDelivered
                textViewDelivered.setText(delivery.getTimeOfDelivery().substring(0, delivery.getTimeOfDelivery().length() - 15));
            } else {
                //Set the status
                textViewStatus.setText(R.string.pending);
                //Set the image of pending
                status.setImageResource(R.mipmap.pending);
                //Remove the line showing delivered time
                timeOfDelivery.setVisibility(View.GONE);
            }
            //Remove the line showing cancelled by
            cancelledBy.setVisibility(View.GONE);
            //Remove the line showing reason of order cancellation
            cancellationReason.setVisibility(View.GONE);
        }

        final RelativeLayout backButtonLayout = findViewById(R.id.backButtonLayout);
        final RelativeLayout refreshButtonLayout = findViewById(R.id.refreshButtonLayout);

        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This screen has nothing to reload, so the shared header's refresh button is hidden.
        refreshButtonLayout.setVisibility(View.GONE);

        RelativeLayout showCustomerDetailsLayout = (RelativeLayout) findViewById(R.id.showCustomerDetailsLayout);
        RelativeLayout showVendorDetailsLayout = (RelativeLayout) findViewById(R.id.showVendorDetailsLayout);

        showVendorDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pass the selected delivery to 'VendorDetail'
                final Intent intent = new Intent(getApplicationContext(), VendorDetail.class).putExtra("Delivery", delivery);
                startActivity(intent);
            }
        });

        showCustomerDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pass the selected delivery to 'CustomerDetail'
                final Intent intent = new Intent(getApplicationContext(), CustomerDetail.class).putExtra("Delivery", delivery);
                startActivity(intent);
            }
        });

        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pass the selected delivery to 'CustomerAddress'
                final Intent intent = new Intent(getApplicationContext(), CustomerAddress.class).putExtra("delivery", delivery);
                startActivity(intent);
            }
        });
    }
}
