/*
 * Shows the about screen and wires three tappable rows: the privacy policy and terms rows each
 * start their own activity, and the back row swaps the settings fragment back in. The VENDOR flag
 * read from the hosting activity's intent decides which settings fragment, container and
 * logged-user extra key are used, for either the vendor or the customer side.
 */
package com.renmerix.android.deliveryapp.CommonScreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renmerix.android.deliveryapp.R;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerSettingsFragment;
import com.renmerix.android.deliveryapp.VendorScreens.VendorSettingsFragment;

import models.Customer;
import models.Vendor;

public class AboutFragment extends Fragment {

    /**
     * The clicked view is not used; the activity is started from this fragment's context.
     */
    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(getContext(), PrivacyPolicy.class);
        startActivity(intent);
    }

    /**
     * Same pattern as the privacy row, but it starts the terms activity.
     */
    private void openTermsAndConditions(View view) {
        Intent intent = new Intent(getContext(), TermsAndCondition.class);
        startActivity(intent);
    }

    /**
     * Vendor and customer settings use different containers, tags and extra keys, so the branch
     * picks all three together. The logged user is written back into the intent from getActivity() under the
     * same key before the swap is committed.
     */
    private void openSettings(boolean vendor, Intent intent, View view) {
        Fragment fragment;
        FragmentTransaction transaction;
        if(vendor) {
            fragment = new VendorSettingsFragment();
            Vendor vendorValue = (Vendor) intent.getSerializableExtra("LoggedVendor");
            getActivity().getIntent().putExtra("LoggedVendor", vendorValue);
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_1, fragment,"VendorSettings");
        }
        else {
            fragment = new CustomerSettingsFragment();
            Customer customerValue = (Customer) intent.getSerializableExtra("LoggedCustomer");
            getActivity().getIntent().putExtra("LoggedCustomer", customerValue);
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_2, fragment,"CustomerSettings");
        }
        // Each branch leaves exactly one replace pending, so a single commit after the branch
        // covers both cases; commit schedules the swap rather than running it on the spot.
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This intent reference is captured by the back-row lambda below, and openSettings later
        // reads the logged user from it.
        Intent intent = getActivity().getIntent();
        // A missing VENDOR extra defaults to true, so the vendor settings path is taken unless the
        // intent says otherwise.
        final boolean vendor = intent.getBooleanExtra("VENDOR", true);
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view =  inflater.inflate(R.layout.activity_common_about, container, false);
        ((LinearLayout)view.findViewById(R.id.privacyPolicy)).setOnClickListener(view1 -> openPrivacyPolicy(view1));
        ((LinearLayout)view.findViewById(R.id.termsAndConditions)).setOnClickListener(view1 -> openTermsAndConditions(view1));
        ((RelativeLayout)view.findViewById(R.id.backButtonLayout)).setOnClickListener(view1 -> openSettings(vendor, intent, view1));
        return view;
    }
}
