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

import d.a.a.o;
import d.a.a.t;
import d.a.a.w.m;
import app.core.data.local.model.Customer;
import app.core.data.local.model.Delivery;
import app.core.data.local.model.Vendor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorCustomerAdapter extends RecyclerView.Adapter<VendorCustomerAdapter.VendorViewHolder> {
    private List<Vendor> customerList;
    Context context;
    Customer loggedCustomer;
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
        final Vendor vendor = customerList.get(holder.k());
        holder.idText.setText(String.valueOf(vendor.getId()));
        holder.nameText.setText(vendor.getName());
        if (String.valueOf(vendor.getCustomerCount()).equals("0")) {
            holder.countText.setText(R.string.not_available);
        } else {
            holder.countText.setText(String.valueOf(vendor.getCustomerCount()));
        }
        holder.progressBar.setVisibility(View.GONE);

        if (vendor.getId() == loggedCustomer.getVendorId()) {
            holder.actionButton.setImageResource(R.drawable.ic_check_circle_black_24dp);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(context, VendorDetail.class);
                selectedDelivery = new Delivery();
                selectedDelivery.setVendorId(String.valueOf(vendor.getId()));
                intent.putExtra("Delivery", selectedDelivery);
                context.startActivity(intent);
            }
        });

        holder.actionButton.setOnClickListener(new VendorClickListener(this, vendor, holder));
    }

    private void updateCustomer(final VendorViewHolder holder, final Customer customer, final Vendor vendor) {
        try {
            // request method 2 is POST
            m stringRequest = new m(2, "https://backend.example/customers/updateCustomer/" + customer.getCustomerNumber(),
                    new o.b_2<String>() {
                        @Override
                        public void a(String response) {
                            holder.progressBar.setVisibility(View.GONE);
                            try {
                                Toast.makeText(context, R.string.profile_updated, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                            customer.setVendorId(vendor.getId());
                            VendorDetailsFragment vendorDetailsFragment = new VendorDetailsFragment();
                            AppCompatActivity activity = (AppCompatActivity) context;
                            activity.getIntent().putExtra("LoggedCustomer", customer);
                            FragmentManager fragmentManager = activity.v();
                            FragmentTransaction fragmentTransaction = fragmentManager.a();
                            fragmentTransaction.i(R.id.fragment_container_2, vendorDetailsFragment);
                            fragmentTransaction.e();
                            Log.e("Response", response);
                        }
                    }, new o.a() {
                @Override
                public void a(t error) {
                    holder.progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(context, R.string.could_not_update_profile, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                    Log.e("Response", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> r() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("vendorid", "" + vendor.getId());
                    return params;
                }
            };
            d.a.a.w.o.a(context).a(stringRequest);
        } catch (Exception ignored) {
        }
    }

    private void addCustomerToVendor(final VendorViewHolder holder, final Customer customer, final Vendor vendor) {
        try {
            m stringRequest = new m(2, "https://backend.example/vendors/addCustomer/" + vendor.getId(),
                    new o.b_2<String>() {
                        @Override
                        public void a(String response) {
                            holder.progressBar.setVisibility(View.GONE);
                            try {
                                Toast.makeText(context, R.string.customer_added_to_new_vendor, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                            VendorCustomerAdapter.this.updateCustomer(holder, customer, vendor);
                            Log.e("Response", response);
                        }
                    }, new o.a() {
                @Override
                public void a(t error) {
                    holder.progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(context, R.string.customer_not_added_to_new_vendor, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                    Log.e("Response", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> r() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("customerids", "" + customer.getCustomerId());
                    return params;
                }
            };
            d.a.a.w.o.a(context).a(stringRequest);
        } catch (Exception ignored) {
        }
    }

    private void removeCustomerFromPreviousVendor(final VendorViewHolder holder, final Customer customer, final Vendor vendor) {
        try {
            m stringRequest = new m(2, "https://backend.example/vendors/removeCustomer/" + customer.getVendorId(),
                    new o.b_2<String>() {
                        @Override
                        public void a(String response) {
                            holder.progressBar.setVisibility(View.GONE);
                            try {
                                Toast.makeText(context, R.string.customer_deleted_from_previous_vendor, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                            VendorCustomerAdapter.this.addCustomerToVendor(holder, customer, vendor);
                            Log.e("Response", response);
                        }
                    }, new o.a() {
                @Override
                public void a(t error) {
                    holder.progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(context, R.string.could_not_delete_customer_from_previous_vendor, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                    Log.e("Response", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> r() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("customerids", "" + customer.getCustomerId());
                    return params;
                }
            };
            d.a.a.w.o.a(context).a(stringRequest);
        } catch (Exception ignored) {
        }
    }

    final void showVendorPinDialog(final VendorViewHolder holder, final Customer customer, final Vendor vendor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.g(R.string.enter_vendor_pin);
        final EditText pinInput = new EditText(context);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.n(pinInput);
        builder.k(R.string.modify, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                holder.progressBar.setVisibility(View.VISIBLE);
                if (pinInput.getText().toString().equals("")) {
                    try {
                        Toast.makeText(context, R.string.please_enter_pin, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    if (vendor.getPin() == Integer.parseInt(pinInput.getText().toString())) {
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
        builder.h(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.o();
    }

    @Override
    public int getItemCount() {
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
