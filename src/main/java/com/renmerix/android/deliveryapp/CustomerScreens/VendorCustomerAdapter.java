/*
 * Lists vendors so a customer can view one or switch to it. Tapping a card opens VendorDetail for
 * that vendor. The row's action button starts the switch: confirmation in VendorClickListener,
 * then a PIN check in showVendorPinDialog. A correct PIN runs three PUT requests in a fixed chain,
 * each started only from the previous one's success callback: remove the customer from the old
 * vendor, add them to the new one, then update the customer's own record. Only after the last step
 * does the local Customer get the new vendor id and the screen switch to VendorDetailsFragment. A
 * failure stops the chain, and steps that already succeeded are not undone.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.deliveryapp.R;
import com.renmerix.android.deliveryapp.VendorScreens.VendorDetail;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import models.Customer;
import models.Delivery;
import models.Vendor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorCustomerAdapter extends RecyclerView.Adapter<VendorCustomerAdapter.VendorViewHolder> {
    private List<Vendor> customerList;
    /**
     * Package-visible so VendorClickListener can use it for Toasts and dialogs. It must be an
     * AppCompatActivity, because updateCustomer casts it to one.
     */
    Context context;
    /**
     * This is the same object that updateCustomer mutates, so later binds draw the check mark on
     * the new vendor.
     */
    Customer loggedCustomer;
    /**
     * Rebuilt on every card tap and holding only the vendor id, so its last value is never reused.
     */
    private Delivery selectedDelivery;

    public VendorCustomerAdapter(List<Vendor> customers, Context context, Customer loggedCustomer) {
        this.customerList = customers;
        this.context = context;
        this.loggedCustomer = loggedCustomer;
    }

    @Override
    public VendorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_customer_all_vendors, parent, false);
        return new VendorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VendorViewHolder holder, int position) {
        // The row is looked up by its current adapter position, not by the position argument.
        final Vendor vendor = customerList.get(holder.getAdapterPosition());
        holder.idText.setText(String.valueOf(vendor.getVendorId()));
        holder.nameText.setText(vendor.getName());
        // A contact number of 0 is shown as "not available" instead of a literal 0.
        if (String.valueOf(vendor.getContact()).equals("0")) {
            holder.countText.setText(R.string.not_available);
        } else {
            holder.countText.setText(String.valueOf(vendor.getContact()));
        }
        // A row being rebound never keeps a progress bar left visible from an earlier request.
        holder.progressBar.setVisibility(View.GONE);

        // A recycled row may still show the check mark of the vendor it showed before
        holder.actionButton.setImageResource(R.drawable.ic_circle_outline);
        if (vendor.getVendorId() == loggedCustomer.getVendorId()) {
            holder.actionButton.setImageResource(R.drawable.ic_check_circle_black_24dp);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(context, VendorDetail.class);
                // VendorDetail receives a Delivery whose only set field is the vendor id, as a
                // string, under the "Delivery" key.
                selectedDelivery = new Delivery();
                selectedDelivery.setVendorId(String.valueOf(vendor.getVendorId()));
                intent.putExtra("Delivery", selectedDelivery);
                context.startActivity(intent);
            }
        });

        // A new listener is created per bind, so it always carries this row's vendor and holder.
        holder.actionButton.setOnClickListener(new VendorClickListener(this, vendor, holder));
    }

    /**
     * Last step of the switch. It PUTs the new vendor id to the customer record, addressed by the
     * customer's login id.
     */
    private void updateCustomer(final VendorViewHolder holder, final Customer customer, final Vendor vendor) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.PUT, context.getString(R.string.server_url) + "customers/updateCustomer/" + customer.getLoginId(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            holder.progressBar.setVisibility(View.GONE);
                            try {
                                Toast.makeText(context, R.string.profile_updated, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                            // The local vendor id changes only here, after all three server calls
                            // succeed. Until then, removeCustomerFromPreviousVendor can still read
                            // the old id.
                            customer.setVendorId(vendor.getVendorId());
                            VendorDetailsFragment vendorDetailsFragment = new VendorDetailsFragment();
                            AppCompatActivity activity = (AppCompatActivity) context;
                            // Storing the updated customer in the activity's Intent lets
                            // VendorDetailsFragment read the new vendor when it builds its view.
                            activity.getIntent().putExtra("LoggedCustomer", customer);
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_container_2, vendorDetailsFragment);
                            fragmentTransaction.commit();
                            Log.e("Response", response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    holder.progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(context, R.string.could_not_update_profile, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                    Log.e("Response", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("vendorid", "" + vendor.getVendorId());
                    return params;
                }
            };
            app.maps.AppRequestQueue.get(context).add(stringRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Middle step of the switch. It adds the customer id to the new vendor's customer list. It
     * runs only after removal from the old vendor succeeds.
     */
    private void addCustomerToVendor(final VendorViewHolder holder, final Customer customer, final Vendor vendor) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.PUT, context.getString(R.string.server_url) + "vendors/addCustomer/" + vendor.getVendorId(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            holder.progressBar.setVisibility(View.GONE);
                            try {
                                Toast.makeText(context, R.string.customer_added_to_new_vendor, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                            // The chain continues to the customer update only on success. On
                            // error, the customer stays removed from the old vendor and is not
                            // added to the new one.
                            VendorCustomerAdapter.this.updateCustomer(holder, customer, vendor);
                            Log.e("Response", response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    holder.progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(context, R.string.customer_not_added_to_new_vendor, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                    Log.e("Response", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("customerids", "" + customer.getCustomerId());
                    return params;
                }
            };
            app.maps.AppRequestQueue.get(context).add(stringRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * First step of the switch. The URL uses customer.getVendorId(), which still holds the old
     * vendor here because it is changed only in updateCustomer. The new vendor is passed along for
     * the later steps.
     */
    private void removeCustomerFromPreviousVendor(final VendorViewHolder holder, final Customer customer, final Vendor vendor) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.PUT, context.getString(R.string.server_url) + "vendors/removeCustomer/" + customer.getVendorId(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            holder.progressBar.setVisibility(View.GONE);
                            try {
                                Toast.makeText(context, R.string.customer_deleted_from_previous_vendor, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                            // Adding to the new vendor waits for the removal to succeed, so a
                            // failed removal leaves both vendor lists as they were.
                            VendorCustomerAdapter.this.addCustomerToVendor(holder, customer, vendor);
                            Log.e("Response", response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    holder.progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(context, R.string.could_not_delete_customer_from_previous_vendor, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                    Log.e("Response", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("customerids", "" + customer.getCustomerId());
                    return params;
                }
            };
            app.maps.AppRequestQueue.get(context).add(stringRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks for the target vendor's PIN. The row's progress bar is shown as soon as Modify is
     * pressed. The empty-input and wrong-PIN paths hide it again, while a correct PIN leaves it
     * showing until the first request's callback.
     */
    final void showVendorPinDialog(final VendorViewHolder holder, final Customer customer, final Vendor vendor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.enter_vendor_pin);
        final EditText pinInput = new EditText(context);
        // A numeric input type limits the keyboard, but the text is still checked for emptiness
        // below.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(pinInput);
        builder.setPositiveButton(R.string.modify, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                holder.progressBar.setVisibility(View.VISIBLE);
                // Empty input is rejected before any comparison, so no request is sent.
                if (pinInput.getText().toString().equals("")) {
                    try {
                        Toast.makeText(context, R.string.please_enter_pin, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    // The PIN is compared as text against String.valueOf of the stored PIN. A
                    // stored 123 matches "123" but not "0123".
                    if (String.valueOf(vendor.getPin()).equals(pinInput.getText().toString())) {
                        removeCustomerFromPreviousVendor(holder, customer, vendor);
                    } else {
                        try {
                            Toast.makeText(context, R.string.incorrect_pin, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog. No request is sent and the progress bar was never
                // shown.
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public int getItemCount() {
        // A null vendor list shows no rows instead of throwing.
        return customerList != null ? customerList.size() : 0;
    }

    public class VendorViewHolder extends RecyclerView.ViewHolder {
        public TextView idText, nameText, countText;
        public ImageButton actionButton;
        public ProgressBar progressBar;
        public CardView cardView;

        public VendorViewHolder(View view) {
            super(view);
            idText = view.findViewById(R.id.textView75);
            nameText = view.findViewById(R.id.textView77);
            countText = view.findViewById(R.id.textView91);
            actionButton = view.findViewById(R.id.button14);
            progressBar = view.findViewById(R.id.progressBar18);
            cardView = view.findViewById(R.id.card_view);
        }
    }
}
