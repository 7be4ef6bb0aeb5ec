/*
 * Binds delivery orders into cards that have complete, navigate and cancel buttons, and carries
 * out those actions. Each button gets a listener that shows a confirmation dialog, and the
 * dialog's confirm button calls back into cancelOrder, completeOrder or openVendorHome with the
 * row's holder. Cancel and complete send a PUT to the server for the order's customer id through
 * the shared request queue; on success they drop the order from the list and redraw. Navigate
 * stores the customer on the activity intent and moves the bottom navigation to the vendor home.
 * Tapping a card opens VendorOrderDetail for that delivery.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Customer;
import models.Delivery;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryOrdersAdapter extends RecyclerView.Adapter<DeliveryOrdersAdapter.DeliveryViewHolder> {

    /**
     * Package-visible because the click listeners build their dialogs from it. It must be a
     * FragmentActivity, since the constructor casts it to one.
     */
    Context context;

    /**
     * Holds the same list object the caller passed in, and the response callbacks remove items
     * from it directly.
     */
    private List<Delivery> orders;

    /**
     * Set to the last inflated row view. Toasts and the request queue take their context from it,
     * so at least one row must have been created before an action runs.
     */
    private View rootView;

    private FragmentManager fragmentManager;

    /**
     * Only openVendorHome uses this, starting and committing a new transaction on each call.
     */
    private FragmentTransaction transaction;

    /**
     * Holder of the most recent action. The response callbacks act on the holder and order of
     * their own request instead.
     */
    private DeliveryViewHolder selectedHolder;

    /**
     * Holds the views of one card; the id lookups assume the fragment_vendor_dashboard_orders_2
     * layout.
     */
    public class DeliveryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView dateText;
        public TextView addressText;
        public TextView amountText;
        public ImageButton completeButton;
        public ImageButton navigateButton;
        public ImageButton cancelButton;
        public ProgressBar progressBar;
        public CardView cardView;
        public ImageView statusImage;

        public DeliveryViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.textView80);
            addressText = view.findViewById(R.id.textView33);
            amountText = view.findViewById(R.id.textView81);
            dateText = view.findViewById(R.id.textView93);
            completeButton = view.findViewById(R.id.button27);
            navigateButton = view.findViewById(R.id.button28);
            cancelButton = view.findViewById(R.id.button29);
            progressBar = view.findViewById(R.id.progressBar11);
            cardView = view.findViewById(R.id.card_view);
            statusImage = view.findViewById(R.id.status);
        }
    }

    public DeliveryOrdersAdapter(List<Delivery> orders, Context context) {
        this.orders = orders;
        // Prints each order's customer id to standard output and does not change the list.
        for(int i = 0; i < orders.size(); i++)
            System.out.println(orders.get(i).getCustomerId() + " present");
        this.context = context;
        // Fetches the manager once; openVendorHome relies on it to begin transactions.
        fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
    }

    /**
     * Marks the order as cancelled by the vendor on the server. The order object is captured from
     * the holder's current position, so the success callback removes that object even if rows
     * shift before the reply arrives. Any exception while building or queuing the request only
     * hides the row's progress bar.
     */
    final void cancelOrder(final DeliveryViewHolder holder) {
        try {
            selectedHolder = holder;
            holder.progressBar.setVisibility(View.VISIBLE);
            // getAdapterPosition is read once here. A holder with no position gives -1, which
            // makes get throw and falls through to the catch below.
            final Delivery order = orders.get(holder.getAdapterPosition());

            // Cancel and complete both use this same endpoint and differ only in the form
            // parameters they send.
            String url = context.getString(R.string.server_url) + "deliveries/updateCustomerDelivery/" + order.getCustomerId();
            StringRequest request = new StringRequest(Request.Method.PUT, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Removes this request's order, wherever it is now, then redraws the
                            // whole list.
                            orders.remove(order);
                            notifyDataSetChanged();
                            try {
                                // Failures while showing the toast are ignored, so the list update
                                // above still stands.
                                Toast.makeText(rootView.getContext(), R.string.order_cancelled, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) { }
                            Log.e("Response", response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            holder.progressBar.setVisibility(View.GONE);
                            try {
                                Toast.makeText(rootView.getContext(), R.string.could_not_be_cancelled, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) { }
                            Log.e("Response", error.toString());
                        }
                    } ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("cancelled", "true");
                    params.put("cancelledby", "Vendor");
                    return params;
                }
            };
            app.maps.AppRequestQueue.get(rootView.getContext()).add(request);
        }

        catch (Exception e) {
            selectedHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same flow as cancelOrder, but flags the order as delivered and sends a delivery
     * time.
     */
    final void completeOrder(final DeliveryViewHolder holder) {
        try {
            selectedHolder = holder;
            holder.progressBar.setVisibility(View.VISIBLE);
            final Delivery order = orders.get(holder.getAdapterPosition());

            String url = context.getString(R.string.server_url) + "deliveries/updateCustomerDelivery/" + order.getCustomerId();
            StringRequest request = new StringRequest(Request.Method.PUT, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            holder.progressBar.setVisibility(View.GONE);
                            orders.remove(order);
                            notifyDataSetChanged();
                            try {
                                Toast.makeText(rootView.getContext(), R.string.order_completed, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) { }
                            Log.e("Response", response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            holder.progressBar.setVisibility(View.GONE);
                            try {
                                Toast.makeText(rootView.getContext(), R.string.could_not_be_completed, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) { }
                            Log.e("Response", error.toString());
                        }
                    } ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("delivered", "true");
                    // The time is the device's current Date turned into text by its default
                    // toString, so it follows the device time zone.
                    params.put("timeofdelivery", Calendar.getInstance().getTime() + "");
                    return params;
                }
            };
            app.maps.AppRequestQueue.get(rootView.getContext()).add(request);
        }

        catch (Exception e) {
            selectedHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs synchronously, showing and hiding the progress bar around the transaction commit. The
     * row's customer id string is parsed to an int, so a non-numeric id throws
     * NumberFormatException, which is not caught here.
     */
    final void openVendorHome(final DeliveryViewHolder holder) {
        selectedHolder = holder;
        selectedHolder.progressBar.setVisibility(View.VISIBLE);

        Customer customer = new Customer();
        customer.setCustomerId(Integer.parseInt(orders.get(selectedHolder.getAdapterPosition()).getCustomerId()));
        transaction = fragmentManager.beginTransaction();

        // If a VendorHome fragment already exists, only the intent extra is updated and the
        // transaction commits empty. Otherwise a new fragment replaces the container and the step
        // is added to the back stack.
        if(fragmentManager.findFragmentByTag("VendorHome") == null) {
            Log.i("VendorHome", "New");
            Fragment vendorHomeFragment = new VendorHomeFragment();
            ((Activity)context).getIntent().putExtra("NavigatedVendor", customer);
            transaction.replace(R.id.fragment_container_1, vendorHomeFragment, "VendorHome");
            transaction.addToBackStack(null);
        }

        else
            ((Activity)context).getIntent().putExtra("NavigatedVendor", customer);

        // Selecting the vendor home tab also fires the navigation view's item-selected listener,
        // if one is set.
        BottomNavigationView navitgationView = ((Activity) context).findViewById(R.id.nav_view_1);
        navitgationView.setSelectedItemId(R.id.navigation_vendor_home);

        transaction.commit();
        selectedHolder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public DeliveryViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        rootView = layoutInflater.inflate(R.layout.fragment_vendor_dashboard_orders_2, parent, false);
        return new DeliveryViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return (orders != null ? orders.size() : 0);
    }

    @Override
    public void onBindViewHolder(final DeliveryViewHolder holder, int position) {
        for(int i = 0; i < orders.size(); i++)
            System.out.println(orders.get(i).getCustomerId() + " present");
        // Reads the holder's own adapter position rather than the position argument.
        final Delivery delivery = orders.get(holder.getAdapterPosition());
        holder.nameText.setText(delivery.getCustomerId());
        holder.addressText.setText(delivery.getDeliveryId());
        holder.amountText.setText(Integer.toString(delivery.getCount()));
        // Drops the last 15 characters of the booking time, so a 40-character value shows its
        // first 25. A value shorter than 15 characters would make substring throw.
        holder.dateText.setText(delivery.getTimeOfBooking().substring(0, delivery.getTimeOfBooking().length() - 15));

        holder.progressBar.setVisibility(View.GONE);

        // Fresh listeners are made on every bind, so they always refer to this holder and adapter.
        holder.completeButton.setOnClickListener(new CompleteClickListener(this,holder));
        holder.navigateButton.setOnClickListener(new NavigateClickListener(this,holder));
        holder.cancelButton.setOnClickListener(new CancelClickListener(this,holder));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VendorOrderDetail.class);
                // The Delivery is passed as an extra, so it must be Serializable or Parcelable for
                // putExtra to accept it.
                intent.putExtra("delivery", delivery);
                context.startActivity(intent);
            }
        });

        // Cancelled wins over delivered: a delivery flagged both ways shows the cancelled icon.
        if(delivery.isCancelled())
            holder.statusImage.setImageResource(R.mipmap.cancelled);

        else if(!delivery.isCancelled()) {
            if(delivery.isDelivered())
                holder.statusImage.setImageResource(R.mipmap.delivered);

            else
                holder.statusImage.setImageResource(R.mipmap.pending);
        }
    }

}
