/*
 * Binds a list of deliveries to order cards. Each card shows a trimmed booking time, a status with
 * a matching icon, the item count and the delivery id. Tapping a card opens CustomerOrderDetail
 * with that delivery passed as an Intent extra. The context given to the constructor is the one
 * used to start that activity.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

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

public class CustomerOrdersAdapter extends RecyclerView.Adapter<CustomerOrdersAdapter.OrderViewHolder> {
    private List<Delivery> orders;
    private Context context;

    public CustomerOrdersAdapter(List<Delivery> deliveries, Context context) {
        this.orders = deliveries;
        this.context = context;
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView orderIdText, statusText, quantityText, amountText;
        public ImageView statusIcon;
        public CardView cardView;

        public OrderViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            orderIdText = view.findViewById(R.id.textView75);
            statusText = view.findViewById(R.id.textView76);
            quantityText = view.findViewById(R.id.textView77);
            amountText = view.findViewById(R.id.textView6);
            statusIcon = view.findViewById(R.id.status);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list, not treated as an error.
        return orders != null ? orders.size() : 0;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_customer_dashboard_orders_1, parent, false);
        return new OrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, final int position) {
        // The row is looked up by its current adapter position, not by the position argument.
        final Delivery delivery = orders.get(holder.getAdapterPosition());
        // Drops the last 15 characters of the booking time. For example, a 25-character value
        // shows its first 10. A value with fewer than 15 characters would make substring throw.
        holder.orderIdText.setText(delivery.getTimeOfBooking().substring(0, delivery.getTimeOfBooking().length() - 15));
        // Cancellation wins over delivery: a delivery flagged both cancelled and delivered is
        // shown as cancelled. Only a delivery with neither flag is pending.
        if (delivery.isCancelled()) {
            holder.statusText.setText(R.string.cancelled);
            holder.statusIcon.setImageResource(R.mipmap.cancelled);
        } else if (!delivery.isCancelled()) {
            if (delivery.isDelivered()) {
                holder.statusText.setText(R.string.delivered);
                holder.statusIcon.setImageResource(R.mipmap.delivered);
            } else {
                holder.statusText.setText(R.string.pending);
                holder.statusIcon.setImageResource(R.mipmap.pending);
            }
        }
        holder.quantityText.setText(Integer.toString(delivery.getCount()));
        // The field named amountText is filled with the delivery id.
        holder.amountText.setText(delivery.getDeliveryId());

        // The delivery object is captured per bind, so a recycled card always opens the delivery
        // it is currently showing.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CustomerOrderDetail.class);
                intent.putExtra("delivery", delivery);
                context.startActivity(intent);
            }
        });
    }
}
