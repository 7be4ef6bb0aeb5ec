/*
 * Shows the vendor dashboard, where four buttons open the all, completed, cancelled and pending
 * order lists. Each click puts the logged vendor back on the activity intent as LoggedVendor. It
 * then replaces fragment_container_1 with a new list fragment under its own tag and adds the step
 * to the back stack, so back returns to the dashboard.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renmerix.android.deliveryapp.R;

import models.Vendor;

public class VendorDashboardFragment extends Fragment {

    /**
     * Overwritten in onCreateView by the LoggedVendor extra, which is null if the intent lacks it;
     * the click handlers pass this value on.
     */
    private Vendor vendor = new Vendor();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the extra is a Vendor, and any other Serializable type throws
        // ClassCastException.
        vendor = (Vendor) getActivity().getIntent().getSerializableExtra("LoggedVendor");
        View root = inflater.inflate(R.layout.fragment_vendor_dashboard, container, false);

        // The button ids map in order: button23 is all, button24 completed, button25 cancelled,
        // and button26 pending.
        Button allOrdersButton = root.findViewById(R.id.button23);
        Button completedOrdersButton = root.findViewById(R.id.button24);
        Button cancelledOrdersButton = root.findViewById(R.id.button25);
        Button pendingOrdersButton = root.findViewById(R.id.button26);

        allOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment allOrdersFragment = new AllOrdersFragment();
                // Putting the vendor back before the swap keeps LoggedVendor on the intent when
                // the next fragment creates its view.
                getActivity().getIntent().putExtra("LoggedVendor", vendor);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Each target gets its own tag, here AllOrders, so findFragmentByTag can tell the
                // lists apart.
                fragmentTransaction.replace(R.id.fragment_container_1, allOrdersFragment, "AllOrders");
                // Each list transaction calls addToBackStack(null), unlike the back button in
                // ChooseLanguageFragment.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        completedOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment completedOrdersFragment = new CompletedOrdersFragment();
                // Same sequence as the all-orders button, tagged CompletedOrders.
                getActivity().getIntent().putExtra("LoggedVendor", vendor);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_1, completedOrdersFragment, "CompletedOrders");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        cancelledOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment cancelledOrdersFragment = new CancelledOrdersFragment();
                // Same sequence again, tagged CancelledOrders.
                getActivity().getIntent().putExtra("LoggedVendor", vendor);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_1, cancelledOrdersFragment, "CancelledOrders");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });


        pendingOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pending button opens VendorOrdersFragment under the PendingOrders tag,
                // following the same steps.
                Fragment vendorOrdersFragment = new VendorOrdersFragment();
                getActivity().getIntent().putExtra("LoggedVendor", vendor);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_1, vendorOrdersFragment, "PendingOrders");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return root;
    }
}
