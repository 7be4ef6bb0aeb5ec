/*
 * Shows a vendor's customers as cards in a RecyclerView and handles the two actions on each card.
 * Tapping a card opens CustomerDetail with a Delivery that carries the customer's id. The remove
 * button asks for confirmation and then sends two PUT requests in order. removeCustomer sends the
 * customer id to the vendor's record, and only when that succeeds does unlinkCustomer set vendorid
 * to "0" on the customer's record. The row leaves the list only after the second request succeeds,
 * and because the list belongs to the caller, the caller sees that removal too.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.deliveryapp.CustomerScreens.CustomerDetail;
import com.renmerix.android.deliveryapp.R;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Customer;
import models.Delivery;
import app.maps.AppRequestQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.CustomerViewHolder>
{
    /**
     * This is the caller's list itself, not a copy. Appends made by the caller and removals made
     * in onRemoveSuccess both change the same object.
     */
    private final List<Customer> customers;
    private final Context context;
    /**
     * Replaced on every card tap. It only ever holds the Delivery most recently sent to
     * CustomerDetail.
     */
    private Delivery detail;
    public static class CustomerViewHolder extends RecyclerView.ViewHolder
    {
        public TextView idText, nameText, contactText, addressText;
        public ImageButton removeButton;
        public ProgressBar progressBar;
        public CardView cardView;
        /**
         * Looks up each child view by id once, so onBindViewHolder can reuse the references
         * whenever the holder is recycled.
         */
        public CustomerViewHolder(View itemView)
        {
            super(itemView);
            idText = (TextView) itemView.findViewById(R.id.textView75);
            nameText = (TextView) itemView.findViewById(R.id.textView77);
            contactText = (TextView) itemView.findViewById(R.id.textView91);
            addressText = (TextView) itemView.findViewById(R.id.textView76);
            removeButton = (ImageButton) itemView.findViewById(R.id.button14);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar18);
            cardView   =(CardView)itemView.findViewById(R.id.card_view);
        }
    }
    /**
     * Both the list and the context are kept by reference. The context must be able to start
     * activities and show dialogs.
     */
    public CustomerListAdapter(List<Customer> customers, Context context)
    {
        this.customers = customers;
        this.context = context;
    }
    /**
     * The Delivery carries only the customer id, converted to a String (for example 42 becomes
     * "42"). It is sent under the "Delivery" extra key.
     */
    private void openCustomerDetail(Customer customer,View view)
    {
        Intent intent=new Intent(context,CustomerDetail.class);
        detail=new Delivery();
        detail.setCustomerId(String.valueOf(customer.getCustomerId()));
        intent.putExtra("Delivery",detail);
        context.startActivity(intent);
    }
    /**
     * Last step of a removal. The response body is ignored. List.remove(Object) finds the customer
     * by equals, and notifyDataSetChanged redraws every row because positions after the removed
     * one shift.
     */
    private void onRemoveSuccess(CustomerViewHolder holder,Customer customer,String response)
    {
        holder.progressBar.setVisibility(View.GONE);
        customers.remove(customer);
        notifyDataSetChanged();
        Toast.makeText(context,R.string.customer_removed,Toast.LENGTH_SHORT).show();
    }
    /**
     * The customer stays in the list, so the row remains and the user can try again.
     */
    private void onRemoveError(CustomerViewHolder holder,VolleyError error)
    {
        holder.progressBar.setVisibility(View.GONE);
        Toast.makeText(context,R.string.customer_could_not_be_removed,Toast.LENGTH_SHORT).show();
    }
    /**
     * Called when the first request succeeds. It hides the spinner, but unlinkCustomer shows it
     * again at once for the second request.
     */
    private void onRemoveCustomerResponse(CustomerViewHolder holder, Customer customer, String response)
    {
        holder.progressBar.setVisibility(View.GONE);
        unlinkCustomer(holder,customer);
    }
    /**
     * Second removal request. It targets the customer by login id and sends vendorid "0" as a form
     * parameter, which Volley puts in the PUT body through getParams.
     */
    private void unlinkCustomer(CustomerViewHolder holder,Customer customer)
    {
        try
        {
            holder.progressBar.setVisibility(View.VISIBLE);
            String apiEndpoint=context.getString(R.string.server_url) + "customers/updateCustomer/"+customer.getLoginId();
            StringRequest request = new StringRequest(Request.Method.PUT, apiEndpoint,
                    response -> onRemoveSuccess(holder,customer,response), error -> onRemoveError(holder,error))
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> addString = new HashMap<>();
                    addString.put("vendorid","0");
                    return addString;
                }
            };
            AppRequestQueue.get(context).add(request);
        }
        catch (Exception e)
        {

        }
    }
    /**
     * First removal request. The URL uses the customer's vendor id and the body carries
     * customerids set to this one customer's id. If it fails, only the spinner is hidden: no
     * message is shown and unlinkCustomer never runs.
     */
    private void removeCustomer(CustomerViewHolder holder, Customer customer)
    {
        try
        {
            holder.progressBar.setVisibility(View.VISIBLE);
            String apiEndpoint=context.getString(R.string.server_url) + "vendors/removeCustomer/"+customer.getVendorId();
            StringRequest request = new StringRequest(Request.Method.PUT, apiEndpoint,
                    response -> onRemoveCustomerResponse(holder, customer, response), error -> holder.progressBar.setVisibility(View.GONE))
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> addString = new HashMap<>();
                    addString.put("customerids", customer.getCustomerId()+"");
                    return addString;
                }
            };
            AppRequestQueue.get(context).add(request);
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Called by the dialog's positive button. The dialog and button index are not used.
     */
    private void confirmRemove(CustomerViewHolder holder,Customer customer, DialogInterface dialog, int which)
    {
        removeCustomer(holder,customer);
    }

    private void showRemoveDialog(CustomerViewHolder holder,Customer customer,View view)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setMessage(R.string.confirm_remove);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> confirmRemove(holder,customer,dialog,which));
        // A null listener still dismisses the dialog, so Cancel just closes it without sending any
        // request.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
    @Override
    public void onBindViewHolder(CustomerViewHolder holder, int position)
    {
        // The customer is read from the holder's current adapter position, and each listener below
        // captures that customer for this row.
        final Customer customer = customers.get(holder.getAdapterPosition());
        holder.idText.setText(String.valueOf(customer.getCustomerId()));
        holder.nameText.setText(customer.getName());
        holder.contactText.setText(String.valueOf(customer.getContact()));
        holder.addressText.setText(customer.getAddress());
        // Hides the spinner on every bind, so a recycled holder does not show a spinner left over
        // from another customer's pending request.
        holder.progressBar.setVisibility(View.GONE);
        holder.removeButton.setOnClickListener((view)->
        {
            showRemoveDialog(holder,customer,view);
        });
        holder.cardView.setOnClickListener((view)->
        {
            openCustomerDetail(customer,view);
        });
    }
    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.fragment_vendor_my_customers, parent, false);
        return new CustomerViewHolder(view);
    }
    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the RecyclerView draws no rows.
        return customers != null ? customers.size() : 0;
    }
}
