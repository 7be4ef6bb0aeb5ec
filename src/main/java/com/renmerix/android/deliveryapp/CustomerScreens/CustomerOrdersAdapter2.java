/*
 * Shows a customer's deliveries as RecyclerView cards, each with a static map, its booking date, a
 * status and three action buttons. Each button first asks for confirmation in a dialog and then
 * sends a Volley request to the server_url string resource plus a path. Marking delivered and
 * cancelling send a PUT with form fields, and on success the card switches to its final status
 * with all buttons disabled. Modifying fetches the customer first, then swaps ModifyOrderFragment
 * into the hosting activity. Every bind overwrites the fields view, currentHolder and
 * currentOrder, so the network callbacks work on the holder passed to their method instead.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renmerix.android.deliveryapp.R;

import app.maps.StaticMapTask;
import models.Customer;
import models.Delivery;
import app.maps.AppRequestQueue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds the orders list to cards, and also acts as a GoogleMap ready callback that marks whichever
 * order was bound last.
 */
public class CustomerOrdersAdapter2 extends RecyclerView.Adapter<CustomerOrdersAdapter2.OrderViewHolder> implements OnMapReadyCallback {

    /**
     * Marking delivered and cancelling share this same path, so the server tells them apart only
     * by the form fields each request sends.
     */
    private static final String ORDER_MARK_DELIVERED_URL = "deliveries/updateCustomerDelivery";
    private static final String CANCEL_ORDER_URL = "deliveries/updateCustomerDelivery";
    /**
     * Relative path; the customer id is appended as the last path segment before the request is
     * sent.
     */
    private static final String READ_CUSTOMER_DETAILS_URL = "customers/readCustomerById";

    /**
     * Holds the item view inflated most recently; the Toasts and the request queue use its
     * Context, whichever card triggered them.
     */
    private View view;
    /**
     * Only the task started by the most recent bind is kept here; each bind starts a new one.
     */
    private StaticMapTask mapTask;
    Context context;
    /**
     * Shared by all cards and overwritten by every bind and every action. Response callbacks use
     * the card of their own request instead.
     */
    private OrderViewHolder currentHolder;
    /**
     * The order bound most recently, which onMapReady reads for its marker; it starts as an empty
     * Delivery until the first bind.
     */
    private Delivery currentOrder = new Delivery();

    /**
     * Custom ViewHolder class for order elements in RecyclerView
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView quantityText;
        public TextView nameText;
        public TextView dateText;
        public TextView statusText;
        public ImageView mapImage;
        public ProgressBar mapProgress;
        public ProgressBar imageProgress;
        public ImageButton completeButton;
        public ImageButton modifyButton;
        public ImageButton cancelButton;
        public CardView cardView;
        public ImageView statusImage;

        /** Custom viewholder constructor*/
        public OrderViewHolder(View v)
        {
            super(v);
            // Looks up each widget once per inflated item, so binds reuse these references instead
            // of searching the view tree again.
            quantityText = v.findViewById(R.id.textView77);
            nameText = v.findViewById(R.id.textView6);
            dateText = v.findViewById(R.id.textView75);
            statusText = v.findViewById(R.id.textView76);
            mapImage = v.findViewById(R.id.imageView14);
            mapProgress = v.findViewById(R.id.progressBar13);
            imageProgress = v.findViewById(R.id.progressBar3);
            completeButton = v.findViewById(R.id.button31);
            modifyButton = v.findViewById(R.id.button32);
            cancelButton = v.findViewById(R.id.button33);
            cardView = v.findViewById(R.id.card_view);
            statusImage = v.findViewById(R.id.status);
        }
    }

    /** Custom Adapter constructor
     * @param orders list of orders returned from API call
     */
    public CustomerOrdersAdapter2(List<Delivery> orders, Context context)
    {
        // The list is stored as given, so any later change to it shows up in the adapter.
        this.orders = orders;
        this.context = context;
    }

    /** List variable. Contains the orders array returned from the API call*/
    private List<Delivery> orders;

    /**
     * Listener for the order cancellation button.
     * @param holder instance of OrderViewHolder class
     */
    final void cancelOrder(final OrderViewHolder holder)
    {
        try {
            //Show progress
            currentHolder = holder;
            // The spinner stays visible until a response or a failure arrives. The URL is
            // server_url plus the path, a slash and the customer id of the order at this card's
            // current adapter position.
            currentHolder.mapProgress.setVisibility(View.VISIBLE);

            //Create URL
            String URL = context.getString(R.string.server_url) + CANCEL_ORDER_URL+"/"+orders.get(currentHolder.getAdapterPosition()).getCustomerId();

            //Create and send request
            StringRequest request = new StringRequest(Request.Method.PUT, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Uses the captured holder rather than currentHolder, because another
                            // bind or action may have replaced currentHolder before the response
                            // came back.
                            holder.mapProgress.setVisibility(View.GONE);
                            //Code to disable all buttons and change status
                            holder.statusText.setText(R.string.cancelled);
                            holder.statusImage.setImageResource(R.mipmap.cancelled);
                            holder.completeButton.setEnabled(false);
                            holder.modifyButton.setEnabled(false);
                            holder.cancelButton.setEnabled(false);
                            try {
                                // Any failure while showing the Toast is swallowed, so the log
                                // line below still runs.
                                Toast.makeText(view.getContext(), R.string.order_cancelled, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {}
                            Log.e("Response", response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only the spinner is hidden; the buttons and status stay
                            // as they were, so the user can try again.
                            holder.mapProgress.setVisibility(View.GONE);
                            try {
                                Toast.makeText(view.getContext(), R.string.could_not_be_cancelled, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {}
                            Log.e("Response", error.toString());
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Both values are strings, and the party that cancelled is the customer,
                    // as on the home screen's cancel.
                    Map<String, String> data = new HashMap<>();
                    data.put("cancelled", "true");
                    data.put("cancelledby", "Customer");
                    return data;
                }
            };

            //Send request
            AppRequestQueue.get(view.getContext()).add(request);

        } catch (Exception e) {
            // Any exception while building or queueing the request ends up here and only hides the
            // spinner; for example, an adapter position of -1 makes orders.get throw.
            currentHolder.mapProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Listener for the order completion button.
     * @param holder instance of OrderViewHolder class
     */
    final void markDelivered(final OrderViewHolder holder)
    {
        try {
            //Show progress
            currentHolder = holder;
            // Same flow as cancelOrder: show the spinner, then build the URL from the customer id
            // of the order at the card's adapter position.
            currentHolder.mapProgress.setVisibility(View.VISIBLE);

            //Create URL
            String URL = context.getString(R.string.server_url) + ORDER_MARK_DELIVERED_URL+"/"+orders.get(currentHolder.getAdapterPosition()).getCustomerId();

            //Create and send request
            StringRequest request = new StringRequest(Request.Method.PUT, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Success is final for the card: it shows delivered and disables all
                            // three buttons, so no further action can be sent from it.
                            holder.mapProgress.setVisibility(View.GONE);
                            //Code to disable all buttons and change status
                            holder.statusText.setText(R.string.delivered);
                            holder.statusImage.setImageResource(R.mipmap.delivered);
                            holder.completeButton.setEnabled(false);
                            holder.modifyButton.setEnabled(false);
                            holder.cancelButton.setEnabled(false);
                            try {
                                Toast.makeText(view.getContext(), R.string.order_completed, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {}
                            Log.e("Response", response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the card keeps its pending state and enabled buttons.
                            holder.mapProgress.setVisibility(View.GONE);
                            try {
                                Toast.makeText(view.getContext(), R.string.could_not_be_completed, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {}
                            Log.e("Response", error.toString());
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> data = new HashMap<>();
                    // Volley sends these entries as the form body of the PUT; both values are
                    // strings.
                    data.put("delivered", "true");
                    // The current device time, converted with Date.toString, so its format follows
                    // that method and the default time zone.
                    data.put("timeofdelivery", Calendar.getInstance().getTime()+"");
                    return data;
                }
            };
            AppRequestQueue.get(view.getContext()).add(request);
        } catch (Exception e) {
            // Reached if building or queueing the request throws; the card itself is left
            // unchanged.
            currentHolder.mapProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Listener for the order modification button.
     * @param holder instance of OrderViewHolder class
     */
    final void confirmModify(OrderViewHolder holder)
    {
        // The spinner shown here is hidden by the callbacks of loadCustomerDetails.
        currentHolder = holder;
        currentHolder.mapProgress.setVisibility(View.VISIBLE);
        loadCustomerDetails(holder);
    }

    /**
     * Fetches the customer for an order, then opens ModifyOrderFragment with that order and
     * customer. The URL path ends with the order's customer id.
     */
    private void loadCustomerDetails(final OrderViewHolder holder)
    {
        //Create URL
        String URL = context.getString(R.string.server_url) + READ_CUSTOMER_DETAILS_URL+"/"+orders.get(holder.getAdapterPosition()).getCustomerId();
        // The order is captured now, at the time of the click, so the callback passes this order
        // even if positions shift before the response arrives.
        final Delivery delivery = orders.get(holder.getAdapterPosition());

        //Create and send request
        StringRequest request = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response must be a JSON array; a parse failure or a missing key
                            // jumps to the catch, which shows the check_network message.
                            JSONArray responseArray = new JSONArray(response);

                            // Builds a Customer and swaps the fragment once for each array
                            // element, so an array with one element leads to exactly one swap.
                            for( int i=0;i<responseArray.length();i++)
                            {
                                JSONObject jsonObject = responseArray.getJSONObject(i);
                                Customer customer = new Customer();
                                // Each getX call throws if its key is absent or of the wrong type,
                                // so every field listed here must be present in every element.
                                customer.setLoginId(jsonObject.getString("loginid"));
                                customer.setName(jsonObject.getString("name"));
                                customer.setContact(jsonObject.getLong("contact"));
                                customer.setCustomerId(jsonObject.getInt("customerid"));
                                customer.setVendorId(jsonObject.getInt("vendorid"));
                                customer.setLoginPass(jsonObject.getString("loginpass"));
                                customer.setAddress(jsonObject.getString("address"));
                                customer.setLoginType(jsonObject.getString("logintype"));
                                customer.setLatitude(jsonObject.getDouble("latitude"));
                                customer.setLongitude(jsonObject.getDouble("longitude"));
                                customer.setCompleteAddress(jsonObject.getString("completeAddress"));
                                customer.setFloor(jsonObject.getInt("floor"));
                                customer.setLandmark(jsonObject.getString("landmark"));
                                customer.setUserActive(jsonObject.getBoolean("userActive"));
                                try {
                                    Toast.makeText(view.getContext(), R.string.vendor_details_retrieved, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {}

                                // Hides the spinner before the fragment swap; this card may be
                                // detached once the fragment is replaced.
                                holder.mapProgress.setVisibility(View.GONE);

                                //Move to next fragment
                                ModifyOrderFragment modifyOrder = new ModifyOrderFragment();

                                //Bundle extras
                                Intent intent = ((Activity)context).getIntent();
                                // The extras go onto the hosting activity's own intent, not into
                                // fragment arguments. Both objects must be serializable or
                                // parcelable, or putExtra will not compile.
                                intent.putExtra("PendingOrder", delivery);
                                intent.putExtra("LoggedCustomer", customer);

                                //Begin creation resources
                                FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();

                                //Start a sequence of fragment operations
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                // The context must be a FragmentActivity that has
                                // fragment_container_2; otherwise the cast or replace throws, and
                                // the catch below shows the network message.
                                fragmentTransaction.replace(R.id.fragment_container_2, modifyOrder);
                                fragmentTransaction.commit();
                                holder.mapProgress.setVisibility(View.GONE);
                            }
                        }
                        catch (Exception e)
                        {
                            // Catches parse errors and also failures of the casts or the fragment
                            // transaction above.
                            try {
                                Toast.makeText(view.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                            } catch (Exception e1) {}
                            holder.mapProgress.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Toast.makeText(view.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {}
                        holder.mapProgress.setVisibility(View.GONE);
                    }
                });
        // Queued with the same request queue as the other actions, obtained from the Context of
        // the last inflated view.
        AppRequestQueue.get(view.getContext()).add(request);

    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, int i)
    {
        // Hides any spinner left over from an earlier use of this recycled holder.
        currentHolder = holder;
        currentHolder.mapProgress.setVisibility(View.GONE);
        // Reads by the holder's adapter position rather than the index argument i.
        currentOrder = orders.get(holder.getAdapterPosition());

        //Load the static map image for the order location
        mapTask = new StaticMapTask(context, new LatLng(currentOrder.getLatitude(), currentOrder.getLongitude()), currentHolder.mapImage, currentHolder.imageProgress);
        // Starts an asynchronous load of the map image for the order's coordinates into this card,
        // with imageProgress as its own spinner.
        mapTask.execute();

        //Populate the TextViews
        holder.nameText.setText(currentOrder.getDeliveryId());
        // Keeps all but the last 15 characters of the booking time; for example, a 25-character
        // value shows its first 10. A value shorter than 15 characters makes substring throw.
        holder.dateText.setText(currentOrder.getTimeOfBooking().substring(0, currentOrder.getTimeOfBooking().length()-15));

        // A cancelled order shows cancelled even if it is also flagged delivered; only orders that
        // are not cancelled check the delivered flag.
        if(currentOrder.isCancelled())
        {
            holder.statusText.setText(R.string.cancelled);
            holder.statusImage.setImageResource(R.mipmap.cancelled);
        }
        else if(!currentOrder.isCancelled())
        {
            if(currentOrder.isDelivered())
            {
                holder.statusText.setText(R.string.delivered);
                holder.statusImage.setImageResource(R.mipmap.delivered);
            }
            else
            {
                holder.statusText.setText(R.string.pending);
                holder.statusImage.setImageResource(R.mipmap.pending);
            }
        }

        // The count is converted to a String, because setText with a bare int would be read as a
        // resource id.
        holder.quantityText.setText(Integer.toString(currentOrder.getCount()));
        holder.completeButton.setOnClickListener(new View.OnClickListener() {
            /** Listener for mark delivered button*/
            @Override
            public void onClick(View view) {

                // All three buttons follow the same pattern: a confirmation dialog whose positive
                // button runs the action on this card's holder.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.vendor_confirm_to_complete);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        markDelivered(holder);
                    }
                });
                // A null listener just closes the dialog, so nothing is sent.
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            /** Listener for cancel order button*/
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.are_you_sure_you_want_to_cancel_this_order);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancelOrder(holder);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });

        holder.modifyButton.setOnClickListener(new View.OnClickListener() {
            /** Listener for modify order button*/
            @Override
            public void onClick(View view) {
                //Ask for confirmation before modifying the order
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.confirm_modify);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        confirmModify(holder);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });

        // Order bound to this card, so a later bind does not change what the card opens
        final Delivery boundOrder = currentOrder;
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent mapsIntent = new Intent(context, CustomerOrderDetail.class);
                // Sends boundOrder, not currentOrder, which a later bind will overwrite; Delivery
                // must be serializable or parcelable for putExtra.
                mapsIntent.putExtra("delivery", boundOrder);
                context.startActivity(mapsIntent);
            }
        });
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        //Creates a new instance of the view holder.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_customer_dashboard_orders_2, viewGroup, false);
        // Each new holder looks up its widgets once, in its constructor.
        return new OrderViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        // Returns 0 when the adapter was built with a null list, so nothing is shown and nothing
        // is bound.
        return (orders != null) ? orders.size() : 0;
    }

    /** Initialization of Google Maps Callback*/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Uses currentOrder, so the marker goes on the order bound most recently, not on any
        // particular card.
        LatLng position = new LatLng(currentOrder.getLatitude(), currentOrder.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();

        // Setting the position for the marker
        markerOptions.position(position);
        // The marker's title is the order's customer id.
        markerOptions.title(currentOrder.getCustomerId() );

        // Placing a marker at the order's position
        googleMap.addMarker(markerOptions);

        // For zooming automatically to the location of the marker
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 20.0F));
    }

}
