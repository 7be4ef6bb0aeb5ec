/*
 * Lets a vendor switch the app language between English and Tamil. When the view is created, the
 * LanguageSettings stored in SessionStore decides which checkmark layout is shown. Tapping an
 * option opens a confirmation dialog only if that option differs from the stored language.
 * Confirming saves the new language, sets the default locale and the resource configuration, and
 * restarts MainActivity in a cleared task. The back button swaps in VendorSettingsFragment, first
 * putting the logged vendor back on the activity intent.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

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

import app.maps.SessionStore;

import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.R;

import models.LanguageSettings;
import models.Vendor;

import java.util.Locale;

public class ChooseLanguageFragment extends Fragment {

    /**
     * Replaced in onCreateView by the LoggedVendor extra, and kept so the back button can put it
     * back on the intent for the settings screen.
     */
    private Vendor vendor = new Vendor();

    private Fragment settingsFragment;

    private RelativeLayout backButtonLayout;

    private LinearLayout englishOption;
    private LinearLayout tamilOption;

    private RelativeLayout englishSelectedLayout;
    private RelativeLayout tamilSelectedLayout;

    /**
     * Loaded in onCreateView and reloaded by toLanguageCode. confirmLanguageChange compares
     * against it, so it must be set before any option click.
     */
    private LanguageSettings languageSettings;

    /**
     * Maps the display name to a locale code and, as a side effect, saves the name into the stored
     * session. For example, "தமிழ்" yields "ta" and "English" falls through to "en". Any unmatched
     * name also gives "en" but is still saved as given.
     */
    private String toLanguageCode(String language) {
        languageSettings = new LanguageSettings();
        SessionStore sessionStore = new SessionStore(getContext());
        languageSettings = sessionStore.loadSession();

        String languageCode;

        if(language.equals("தமிழ்"))
            languageCode = "ta";

        else if(language.equals("हिंदी"))
            languageCode = "hi";

        else
            languageCode = "en";

        // The saved value is the display name, not the code, and that is what onCreateView and
        // confirmLanguageChange compare against.
        languageSettings.setLanguage(language);
        sessionStore.saveSession(languageSettings);

        return languageCode;
    }

    private void confirmLanguageChange(final String language) {
        // Selecting the current language again does nothing: no dialog and no restart.
        if(!languageSettings.getLanguage().equals(language)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.are_you_sure_you_want_to_change_language);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // toLanguageCode runs only here, after confirmation, so the session is written
                    // only when the vendor agrees.
                    Locale locale = new Locale(toLanguageCode(language));
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
                    Intent intent = new Intent(getContext(),MainActivity.class);
                    // These flags start MainActivity in a fresh task and drop the existing
                    // activities, so every screen is rebuilt with the new resources.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vendor = (Vendor) getActivity().getIntent().getSerializableExtra("LoggedVendor");
        View root = inflater.inflate(R.layout.fragment_vendor_choose_language,container, false);

        SessionStore sessionStore = new SessionStore(getContext());
        languageSettings = new LanguageSettings();
        languageSettings = sessionStore.loadSession();

        backButtonLayout = root.findViewById(R.id.backButtonLayout);

        englishOption = root.findViewById(R.id.languageEnglish);
        tamilOption = root.findViewById(R.id.languageTamil);

        englishSelectedLayout = root.findViewById(R.id.englishSelected);
        tamilSelectedLayout = root.findViewById(R.id.tamilSelected);

        // Both checkmarks start hidden, and at most one is then shown. A stored "हिंदी" leaves
        // both hidden, since neither branch matches it.
        englishSelectedLayout.setVisibility(View.GONE);
        tamilSelectedLayout.setVisibility(View.GONE);

        if(languageSettings.getLanguage().equals("தமிழ்"))
            tamilSelectedLayout.setVisibility(View.VISIBLE);

        else if(!languageSettings.getLanguage().equals("हिंदी"))
            englishSelectedLayout.setVisibility(View.VISIBLE);

        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsFragment = new VendorSettingsFragment();
                // Writes the vendor back to the activity intent so the LoggedVendor extra still
                // holds it when the settings screen is created.
                getActivity().getIntent().putExtra("LoggedVendor", vendor);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Unlike the dashboard buttons, this transaction makes no addToBackStack(null) call.
                fragmentTransaction.replace(R.id.fragment_container_1, settingsFragment, "VendorSettings");
                fragmentTransaction.commit();
            }
        });

        englishOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLanguageChange("English");
            }
        });

        tamilOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLanguageChange("தமிழ்");
            }
        });

        return root;
    }
}
