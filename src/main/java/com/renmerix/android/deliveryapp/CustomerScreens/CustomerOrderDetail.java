/*
 * Shows one delivery, passed in under the "delivery" extra, as a read-only detail page. The page
 * has a map image for the delivery's coordinates, its ids, booking time and count, and status rows
 * that depend on whether the delivery was cancelled or delivered. Tapping the vendor or customer
 * row opens VendorDetail or CustomerDetail with the delivery under "Delivery", and tapping the map
 * opens CustomerAddress under "delivery".
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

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
import com.renmerix.android.deliveryapp.R;
import com.renmerix.android.deliveryapp.VendorScreens.VendorDetail;

import app.maps.StaticMapTask;

import models.Delivery;

public class CustomerOrderDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_customer_order_detail);

        // Final so the anonymous click listeners below can capture it; the extra must be present,
        // since its getters are called right away.
        final Delivery delivery = (Delivery) getIntent().getSerializableExtra("delivery");

        ProgressBar progressBar = findViewById(R.id.progressBar19);

        ImageView mapView = findViewById(R.id.imageView17);
        // StaticMapTask is given the delivery's latitude and longitude, the image view to fill and
        // this screen's progress bar.
        new StaticMapTask(this, new LatLng(delivery.getLatitude(), delivery.getLongitude()),
                mapView, progressBar).execute();

        LinearLayout cancelledBy = findViewById(R.id.cancelledBy);
        LinearLayout cancellationReason = findViewById(R.id.cancellationReason);
        LinearLayout deliveredTime = findViewById(R.id.timeOfDelivery);

        TextView title = findViewById(R.id.textView54);
        TextView deliveryId = findViewById(R.id.textView1);
        TextView customerId = findViewById(R.id.textView2);
        TextView orderTime = findViewById(R.id.textView3);
        TextView vendorId = findViewById(R.id.textView4);
        TextView quantity = findViewById(R.id.textView5);
        TextView status = findViewById(R.id.textView6);
        TextView time = findViewById(R.id.textView7);
        TextView cancelledByTextView = findViewById(R.id.textView8);
        TextView cancellationReasonTextView = findViewById(R.id.textView9);

        title.setText(R.string.order_details);
        deliveryId.setText(delivery.getDeliveryId());
        customerId.setText(delivery.getCustomerId());
        // timestamps are shown without their last 15 characters
        orderTime.setText(delivery.getTimeOfBooking().substring(0, (delivery.getTimeOfBooking().length() - 15)));
        vendorId.setText(delivery.getVendorId());
        quantity.setText(String.valueOf(delivery.getCount()));

        ImageView statusIcon = findViewById(R.id.status);

        // A cancelled delivery hides the delivery-time row. Any other delivery hides both
        // cancellation rows, and a pending one also hides the delivery-time row.
        if(delivery.isCancelled()) {
            status.setText(R.string.cancelled);
            statusIcon.setImageResource(R.mipmap.cancelled);
            // Any value other than "Customer", in any letter case, is shown as the vendor string;
            // cancelledBy must be non-null for a cancelled delivery.
            cancelledByTextView.setText(delivery.getCancelledBy().equalsIgnoreCase("Customer")
                    ? R.string.customer : R.string.vendor);
            cancellationReasonTextView.setText(delivery.getCancelledReason());
            deliveredTime.setVisibility(View.GONE);
        } else if(!delivery.isCancelled()) {
            if(delivery.isDelivered()) {
                status.setText(R.string.delivered);
                statusIcon.setImageResource(R.mipmap.delivered);
                // Cut the same way as the booking time, so a 34-character timestamp keeps its
                // first 19 characters; a value shorter than 15 characters makes substring throw.
                time.setText(delivery.getTimeOfDelivery().substring(0, (delivery.getTimeOfDelivery().length() - 15)));
            } else {
                status.setText(R.string.pending);
                statusIcon.setImageResource(R.mipmap.pending);
                deliveredTime.setVisibility(View.GONE);
            }
            cancelledBy.setVisibility(View.GONE);
            cancellationReason.setVisibility(View.GONE);
        }

        RelativeLayout backButtonLayout = findViewById(R.id.backButtonLayout);
        RelativeLayout refreshButtonLayout = findViewById(R.id.refreshButtonLayout);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only the header's back button is used on this page.
        refreshButtonLayout.setVisibility(View.GONE);

        RelativeLayout showCustomerDetails = findViewById(R.id.showCustomerDetailsLayout);
        RelativeLayout showVendorDetails = findViewById(R.id.showVendorDetailsLayout);

        // Both detail screens are given the delivery under the capitalised key "Delivery", while
        // CustomerAddress below gets "delivery".
        showVendorDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(getApplicationContext(), VendorDetail.class)
                        .putExtra("Delivery", delivery);
                startActivity(intent1);
            }
        });

        showCustomerDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(getApplicationContext(), CustomerDetail.class)
                        .putExtra("Delivery", delivery);
                startActivity(intent1);
            }
        });

        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(getApplicationContext(), CustomerAddress.class)
                        .putExtra("delivery", delivery);
                startActivity(intent1);
            }
        });
    }
}
