/*
 * Shows the customer dashboard with four buttons, one per order view: all, completed, cancelled
 * and pending. Each button swaps that fragment into the activity's fragment_container_2. The
 * logged-in customer is not passed through fragment arguments. It travels in the hosting
 * activity's Intent under the "LoggedCustomer" key: this fragment reads it from there when its
 * view is built, and writes it back before each swap so the next fragment can read it the same
 * way. The transactions add no back-stack entry, so each swap replaces the current screen rather
 * than stacking on it.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renmerix.android.deliveryapp.R;

import models.Customer;

public class CustomerDashboardFragment extends Fragment {

    private Customer loggedCustomer;

    /**
     * The empty Customer is only a placeholder until onCreateView reads the real one from the
     * Intent.
     */
    public CustomerDashboardFragment() {
        this.loggedCustomer = new Customer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The activity's Intent acts as the shared store between fragments. If the extra is
        // missing, getSerializableExtra returns null, and that null is what each button passes on.
        loggedCustomer = (Customer) getActivity().getIntent().getSerializableExtra("LoggedCustomer");
        View rootView = inflater.inflate(R.layout.fragment_customer_dashboard, container, false);

        Button buttonAllOrders = rootView.findViewById(R.id.button23);
        Button buttonCompletedOrders = rootView.findViewById(R.id.button24);
        Button buttonCancelledOrders = rootView.findViewById(R.id.button25);
        Button buttonPendingOrders = rootView.findViewById(R.id.button26);

        // Every handler follows the same order: build the target fragment, put the customer back
        // into the Intent, then replace the container's contents and commit. Putting the customer
        // first means it is already in place when the new fragment reads it in its own
        // onCreateView.
        buttonAllOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerDashboardAllOrders customerDashboardAllOrders = new CustomerDashboardAllOrders();
                // This re-puts the same object that was read, keeping the key filled for whichever
                // fragment comes next.
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_2, customerDashboardAllOrders);
                fragmentTransaction.commit();
            }
        });

        // The completed-orders view uses the same handoff pattern as the all-orders button.
        buttonCompletedOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompletedOrdersFragment completedOrdersFragment = new CompletedOrdersFragment();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_2, completedOrdersFragment);
                fragmentTransaction.commit();
            }
        });

        // The cancelled-orders view uses the same handoff pattern and the same container.
        buttonCancelledOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelledOrdersFragment cancelledOrdersFragment = new CancelledOrdersFragment();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_2, cancelledOrdersFragment);
                fragmentTransaction.commit();
            }
        });

        // The pending-orders view uses the same handoff pattern and the same container.
        buttonPendingOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerDashboardPendingOrders pendingOrdersFragment = new CustomerDashboardPendingOrders();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_2, pendingOrdersFragment);
                fragmentTransaction.commit();
            }
        });

        return rootView;
    }
}
