/*
 * Shows delivery orders as read-only cards with the customer id, delivery id, item count, trimmed
 * booking time, and a status text and icon. Status is chosen per row, with cancelled taking
 * precedence over delivered and pending coming last. Tapping a card opens VendorOrderDetail with
 * the delivery as an extra, and there are no action buttons.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.deliveryapp.R;

import models.Delivery;

import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.OrderViewHolder> {

    /**
     * The caller's list is used as given, without copying; getItemCount treats null as empty.
     */
    private List<Delivery> orders;
    private Context context;

    public OrdersAdapter(List<Delivery> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View view = layoutInflater.inflate(R.layout.fragment_vendor_dashboard_orders_1, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (orders != null ? orders.size() : 0);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // Binds from getAdapterPosition instead of the position argument.
        final Delivery delivery = orders.get(holder.getAdapterPosition());
        holder.nameText.setText(delivery.getCustomerId());
        // Example: cancelled=true with delivered=true gives the cancelled text and icon, while
        // cancelled=false with delivered=false gives pending.
        if(delivery.isCancelled()) {
            holder.statusText.setText(R.string.cancelled);
            holder.statusImage.setImageResource(R.mipmap.cancelled);
        }

        else if(!delivery.isCancelled()) {
            if(delivery.isDelivered()) {
                holder.statusText.setText(R.string.delivered);
                holder.statusImage.setImageResource(R.mipmap.delivered);
            }

            else {
                holder.statusText.setText(R.string.pending);
                holder.statusImage.setImageResource(R.mipmap.pending);
            }
        }
        holder.amountText.setText(Integer.toString(delivery.getCount()));
        // Shows all but the last 15 characters, so a 35-character booking time displays its first
        // 20. A value shorter than 15 characters makes substring throw.
        holder.dateText.setText(delivery.getTimeOfBooking().substring(0, delivery.getTimeOfBooking().length() - 15));
        holder.addressText.setText(delivery.getDeliveryId());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole Delivery goes into the intent, so the detail screen gets the same
                // object fields that are shown here.
                Intent intent = new Intent(context, VendorOrderDetail.class);
                intent.putExtra("delivery", delivery);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The field ids assume the fragment_vendor_dashboard_orders_1 layout inflated in
     * onCreateViewHolder, and a view that is not found leaves its field null.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView statusText;
        public TextView dateText;
        public TextView addressText;
        public TextView amountText;
        public CardView cardView;
        public ImageView statusImage;

        public OrderViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.textView75);
            addressText = view.findViewById(R.id.textView6);
            statusText = view.findViewById(R.id.textView76);
            amountText = view.findViewById(R.id.textView77);
            dateText = view.findViewById(R.id.textView91);
            cardView = view.findViewById(R.id.card_view);
            statusImage = view.findViewById(R.id.status);
        }
    }
}
