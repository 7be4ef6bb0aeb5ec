/*
 * Settings screen for the logged-in customer: it shows the language stored in the session, and
 * each row navigates by replacing fragment_container_2. onCreateView reads the customer from the
 * activity intent; every click handler writes it back into that intent before swapping fragments,
 * since the next screen reads it from there. The back button reuses a fragment already tagged
 * "CustomerHome" when one exists and otherwise creates a new CustomerHomeFragment under that tag.
 * The fragment manager, transaction and target fragment fields are shared by all handlers and
 * overwritten on each click.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renmerix.android.deliveryapp.CommonScreens.AboutFragment;
import com.renmerix.android.deliveryapp.R;

import app.maps.SessionStore;
import models.Customer;
import models.LanguageSettings;

public class CustomerSettingsFragment extends Fragment {

    private FragmentManager fragmentManager;
    /**
     * A FragmentTransaction commits only once, so each handler begins its own transaction before
     * using this field.
     */
    private FragmentTransaction fragmentTransaction;
    private Fragment fragment;
    private RelativeLayout backButtonLayout;
    private LinearLayout languageLayout;
    private LinearLayout moreInfoLayout;
    private TextView languageSelected;
    private LanguageSettings languageInfo;
    private Customer customer = new Customer();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Intent intent = requireActivity().getIntent();

        customer = (Customer) intent.getSerializableExtra("LoggedCustomer");

        View view = inflater.inflate(R.layout.fragment_customer_settings, container, false);

        languageSelected = view.findViewById(R.id.languageSelected);

        SessionStore sessionStore = new SessionStore(requireContext());
        languageInfo = new LanguageSettings();

        // The object from loadSession replaces the one created above; its getLanguage value labels
        // the current language row.
        languageInfo = sessionStore.loadSession();

        languageSelected.setText(languageInfo.getLanguage());

        backButtonLayout = view.findViewById(R.id.backButtonLayout);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fragmentManager = requireActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // An existing home fragment is reused only if it was added with the "CustomerHome"
                // tag, so the new-instance branch below adds it under that tag too.
                fragment = fragmentManager.findFragmentByTag("CustomerHome");

                if(fragment == null){
                    Log.i("CustomerHome","New");
                    fragment = new CustomerHomeFragment();
                    // Set only in the new-instance branch, since a new CustomerHomeFragment reads
                    // LoggedCustomer from the intent when it creates its view.
                    intent.putExtra("LoggedCustomer",customer);
                    fragmentTransaction.replace(R.id.fragment_container_2, fragment, "CustomerHome");
                }
                else{
                    Log.i("CustomerHome","Existing");
                    fragmentTransaction.replace(R.id.fragment_container_2, fragment, "CustomerHome");
                }

                fragmentTransaction.commit();
            }
        });

        languageLayout = view.findViewById(R.id.languageSettings);
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fragmentManager = requireActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragment = new CustomerLanguageFragment();
                intent.putExtra("LoggedCustomer",customer);
                fragmentTransaction.replace(R.id.fragment_container_2, fragment);

                fragmentTransaction.commit();
            }
        });

        moreInfoLayout = view.findViewById(R.id.moreInformation);
        moreInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fragmentManager = requireActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragment = new AboutFragment();
                intent.putExtra("LoggedCustomer", customer);
                // VENDOR false tells AboutFragment, through the same shared intent, that it was
                // opened from the customer side.
                intent.putExtra("VENDOR",false);
                fragmentTransaction.replace(R.id.fragment_container_2, fragment);

                fragmentTransaction.commit();
            }
        });

        return view;
    }
}
