/*
 * Lets the customer switch the app's language between English and Tamil. The screen marks the
 * current choice by reading the language name saved by SessionStore. Tapping a language other than
 * the saved one asks for confirmation. On confirm, the chosen name is saved, the default Locale
 * and the resource configuration are switched to its code, and MainActivity is restarted as a
 * fresh task so every screen reloads its strings. The back row returns to the customer settings
 * fragment and hands the logged-in customer over through the activity's Intent.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.R;

import models.Customer;
import models.LanguageSettings;
import app.maps.SessionStore;

import java.util.Locale;

public class CustomerLanguageFragment extends Fragment {

    private RelativeLayout backLayout, englishSelectedLayout, tamilSelectedLayout;
    private LinearLayout englishLayout, tamilLayout;
    private Fragment settingsFragment;
    private Customer loggedCustomer;
    /**
     * Loaded in onCreateView, and changeLanguage relies on it being loaded first.
     */
    private LanguageSettings languageSettings;

    public CustomerLanguageFragment() {
        loggedCustomer = new Customer();
    }

    /**
     * Reloads the saved settings so other saved fields are kept, stores the display name (not the
     * code), and returns the locale code. For example, "தமிழ்" is saved as is and returns "ta".
     */
    private String applyLanguage(String language) {
        languageSettings = new LanguageSettings();
        SessionStore session = new SessionStore(getContext());
        languageSettings = session.loadSession();

        String languageToSet = "en";

        // Any name that is neither the Tamil nor the Hindi one, such as "English", falls through
        // to "en".
        if (language.equals("தமிழ்"))
            languageToSet = "ta";
        else if (language.equals("हिंदी"))
            languageToSet = "hi";

        languageSettings.setLanguage(language);
        session.saveSession(languageSettings);
        return languageToSet;
    }

    /**
     * Choosing the language that is already saved does nothing: no dialog is shown and no restart
     * happens.
     */
    private void changeLanguage(final String language) {
        if (!languageSettings.getLanguage().equals(language)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.are_you_sure_you_want_to_change_language);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String languageToSet = applyLanguage(language);
                    Locale myLocale = new Locale(languageToSet);
                    // The default Locale and the Resources configuration are both set, so the
                    // change covers both locale-sensitive formatting and string lookups.
                    Locale.setDefault(myLocale);
                    Configuration config = new Configuration();
                    config.locale = myLocale;
                    getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
                    // These flags clear the existing task and start MainActivity as a new root.
                    // Screens already built in the old language are destroyed instead of kept on
                    // the back stack.
                    Intent refresh = new Intent(getContext(), MainActivity.class);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(refresh);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loggedCustomer = (Customer) getActivity().getIntent().getSerializableExtra("LoggedCustomer");
        View rootView = inflater.inflate(R.layout.fragment_customer_choose_language, container, false);

        SessionStore session = new SessionStore(getContext());
        languageSettings = new LanguageSettings();
        languageSettings = session.loadSession();

        backLayout = rootView.findViewById(R.id.backButtonLayout);
        englishLayout = rootView.findViewById(R.id.languageEnglish);
        tamilLayout = rootView.findViewById(R.id.languageTamil);

        englishSelectedLayout = rootView.findViewById(R.id.englishSelected);
        tamilSelectedLayout = rootView.findViewById(R.id.tamilSelected);

        // Both marks start hidden, so at most one becomes visible below.
        englishSelectedLayout.setVisibility(View.GONE);
        tamilSelectedLayout.setVisibility(View.GONE);

        // If the saved language is Hindi, neither mark is shown, because this screen has no Hindi
        // row.
        if (languageSettings.getLanguage().equals("தமிழ்"))
            tamilSelectedLayout.setVisibility(View.VISIBLE);
        else if (!languageSettings.getLanguage().equals("हिंदी"))
            englishSelectedLayout.setVisibility(View.VISIBLE);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "CustomerSettings" tag lets the settings fragment be found later through the
                // FragmentManager.
                settingsFragment = new CustomerSettingsFragment();
                getActivity().getIntent().putExtra("LoggedCustomer", loggedCustomer);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_2, settingsFragment, "CustomerSettings");
                fragmentTransaction.commit();
            }
        });

        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage("English");
            }
        });

        tamilLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage("தமிழ்");
            }
        });

        return rootView;
    }
}
