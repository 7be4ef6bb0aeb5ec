/*
 * Settings screen for a vendor. It shows the language saved in the session store and offers three
 * ways out, all through the host activity's fragment manager into fragment_container_1. Back
 * returns to the vendor home screen, reusing the fragment tagged "VendorHome" if there is one. The
 * other two open the language chooser, or AboutFragment with a VENDOR flag. Each handler first
 * puts the vendor back into the activity intent, where the next screen reads it, and then commits
 * its own new transaction.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renmerix.android.deliveryapp.CommonScreens.AboutFragment;
import com.renmerix.android.deliveryapp.R;

import app.maps.SessionStore;
import models.LanguageSettings;
import models.Vendor;

public class VendorSettingsFragment extends Fragment
{
    private RelativeLayout backButtonLayout;
    private LinearLayout languageSettings,moreInformation;
    private TextView languageLabel;
    private LanguageSettings currentLanguage;
    /**
     * fragmentManager, transaction and currentFragment are set again on every click. A new
     * transaction is started each time because a FragmentTransaction cannot be committed twice.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment currentFragment;
    private Vendor loggedVendor = new Vendor();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The click handlers below capture this same intent object and put extras into it, so the
        // screen that opens next reads the vendor from the activity's intent.
        Intent intent=getActivity().getIntent();
        loggedVendor=(Vendor)intent.getSerializableExtra("LoggedVendor");
        View view=inflater.inflate(R.layout.fragment_vendor_settings,container,false);
        languageLabel=(TextView) view.findViewById(R.id.languageSelected);
        SessionStore sessionStore = new SessionStore(getContext());
        currentLanguage = new LanguageSettings();
        // The language shown is whatever the session store currently holds.
        currentLanguage = sessionStore.loadSession();
        languageLabel.setText(currentLanguage.getLanguage());
        backButtonLayout= view.findViewById(R.id.backButtonLayout);
        backButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                // An existing fragment tagged "VendorHome" is reused; a newly created one is added
                // under that tag too.
                currentFragment = fragmentManager.findFragmentByTag("VendorHome");

                if(currentFragment==null)
                {
                    Log.i("VendorHome", "New");
                    currentFragment = new VendorHomeFragment();
                    // Only a newly created home fragment needs the vendor in the intent again. The
                    // existing one already has its data.
                    intent.putExtra("LoggedVendor", loggedVendor);
                    transaction.replace(R.id.fragment_container_1, currentFragment, "VendorHome");
                }
                else
                {
                    Log.i("VendorHome", "Existing");
                    transaction.replace(R.id.fragment_container_1, currentFragment, "VendorHome");
                }

                transaction.commit();
            }
        });
        languageSettings =(LinearLayout) view.findViewById(R.id.languageSettings);
        languageSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();

                currentFragment = new ChooseLanguageFragment();
                // Puts the vendor back into the intent so that it is still there for whatever
                // screen comes after the chooser.
                intent.putExtra("LoggedVendor", loggedVendor);
                transaction.replace(R.id.fragment_container_1, currentFragment);

                transaction.commit();
            }
        });
        moreInformation =(LinearLayout) view.findViewById(R.id.moreInformation);
        moreInformation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fragmentManager = getActivity().getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                currentFragment = new AboutFragment();
                intent.putExtra("LoggedVendor",loggedVendor);
                // Adds VENDOR=true alongside the vendor. This is the only extra that separates
                // this path to AboutFragment from others.
                intent.putExtra("VENDOR",true);
                transaction.replace(R.id.fragment_container_1, currentFragment);
                transaction.commit();
            }
        });
        return view;
    }
}
