/*
 * Hosts the signed-in vendor's three tabs (home, dashboard, profile) in one fragment container and
 * handles sign-out on back. onCreate reads the vendor from the "LoggedVendor" extra and shows the
 * home fragment itself. Only after that does it attach the bottom-navigation listener, which swaps
 * fragments by tag from then on. Fragments are looked up by tag first, so one already in the
 * manager is reused rather than recreated. The back key never pops fragments. It opens a
 * confirmation dialog, and on confirm the dialog clears the stored session, signs out of Firebase
 * and restarts at MainActivity in a fresh task.
 */
package com.renmerix.android.deliveryapp.VendorScreens;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.R;

import models.Vendor;
import app.maps.SessionStore;

public class VendorNavigation extends AppCompatActivity {

    private ProgressBar progressBar;

    /**
     * Overrides back without calling super, so back never leaves this screen or pops tab
     * fragments. The only way out is the sign-out dialog.
     */
    @Override
    public void onBackPressed() {
        //Create alert dialog to confirm signing out
        AlertDialog.Builder builder = new AlertDialog.Builder(VendorNavigation.this);
        builder.setMessage(R.string.are_you_sure_you_want_to_sign_out);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress bar is shown before the session is cleared and hidden only on the
                // success branch.
                progressBar.setVisibility(View.VISIBLE);
                //Get the session store
                final SessionStore sessionStore = new SessionStore(getApplicationContext());
                //Clear the session
                final boolean status = sessionStore.clearSession();
                // Firebase sign-out and the restart happen only when clearSession reports success.
                // Otherwise the dialog just closes and the vendor stays on this screen.
                if (status) {
                    final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                    firebaseAuth.signOut();
                    progressBar.setVisibility(View.GONE);
                    //Set the intent to open the Main Activity
                    final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // NEW_TASK with CLEAR_TASK discards every activity in the current task, so
                    // back from MainActivity cannot return to vendor screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    //Fragment currently shown
    private Fragment currentFragment;

    //Create a manager to manage all the fragments used
    private androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Reassigned at the start of each tab switch, because a FragmentTransaction can be committed
     * only once.
     */
    private androidx.fragment.app.FragmentTransaction fragmentTransaction;

    //logged in vendor
    private Vendor loggedVendor = new Vendor();

    //Listener for the menu items
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // The tag names each tab's fragment in the manager. findFragmentByTag uses it to find
            // an instance added earlier.
            String tag = "";
            switch (item.getItemId()) {
                case R.id.navigation_vendor_home:
                    //Initialize the fragment transaction
                    fragmentTransaction = fragmentManager.beginTransaction();
                    //Transition to the VendorHomeFragment
                    tag = "VendorHome";
                    // A fragment with this tag already in the manager is reused, so its state
                    // survives switching tabs.
                    currentFragment = fragmentManager.findFragmentByTag(tag);

                    //Check for the existing fragment
                    if (currentFragment == null) {
                        Log.i(tag, "New");
                        //This is going to be a new fragment
                        currentFragment = new VendorHomeFragment();

                        //Set the logged in vendor as an extra
                        getIntent().putExtra("LoggedVendor", loggedVendor);

                        // replace removes whatever sits in fragment_container_1 and adds this
                        // fragment under its tag. addToBackStack(null) records the swap unnamed.
                        fragmentTransaction.replace(R.id.fragment_container_1, currentFragment, tag);
                        fragmentTransaction.addToBackStack(null);
                    } else {
                        //This is an existing fragment
                        Log.i(tag, "Existing");
                        //If the new fragment is the existing one just bring it to the foreground
                        fragmentTransaction.replace(R.id.fragment_container_1, currentFragment, tag);
                        fragmentTransaction.addToBackStack(null);
                    }
                    break;
                case R.id.navigation_vendor_dashboard:
                    //Initialize the fragment transaction
                    fragmentTransaction = fragmentManager.beginTransaction();
                    //Transition to the VendorDashboardFragment
                    tag = "VendorDashboard";
                    currentFragment = fragmentManager.findFragmentByTag(tag);

                    //Check for the existing fragment
                    if (currentFragment == null) {
                        Log.i(tag, "New");
                        //This is going to be a new fragment
                        currentFragment = new VendorDashboardFragment();

                        //Set the logged in user as an extra
                        getIntent().putExtra("LoggedVendor", loggedVendor);

                        fragmentTransaction.replace(R.id.fragment_container_1, currentFragment, tag);
                        fragmentTransaction.addToBackStack(null);
                    } else {
                        //This is an existing fragment
                        Log.i(tag, "Existing");
                        fragmentTransaction.replace(R.id.fragment_container_1, currentFragment, tag);
                        fragmentTransaction.addToBackStack(null);
                    }
                    break;
                // Unlike the other tabs, showing an existing profile fragment adds no back-stack
                // entry.
                case R.id.navigation_vendor_profile:
                    //Initialize the fragment transaction
                    fragmentTransaction = fragmentManager.beginTransaction();
                    //Transition to the VendorProfileFragment
                    tag = "VendorProfile";
                    currentFragment = fragmentManager.findFragmentByTag(tag);
                    //Check for the existing fragment
                    if (currentFragment == null) {
                        Log.i(tag, "New");
                        //This is going to be a new fragment
                        currentFragment = new VendorProfileFragment();

                        //Set the logged in user as an extra
                        getIntent().putExtra("LoggedVendor", loggedVendor);

                        fragmentTransaction.replace(R.id.fragment_container_1, currentFragment, tag);
                        fragmentTransaction.addToBackStack(null);
                    } else {
                        //This is an existing fragment
                        Log.i(tag, "Existing");
                        fragmentTransaction.replace(R.id.fragment_container_1, currentFragment, tag);
                    }
                    break;
                // Menu ids other than the three tabs start no transaction and return true at once,
                // so nothing reaches the commit below.
                default:
                    return true;
            }
            // Commits whichever transaction the matching case built. Every path that reaches this
            // line has just begun one.
            fragmentTransaction.commit();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_navigation);

        //Get the reference of the BottomNavigationView
        final BottomNavigationView navView = findViewById(R.id.nav_view_1);
        // The listener is not attached yet, so this only highlights Home and triggers no fragment
        // swap. The home fragment is added by hand further down. Attaching the listener first
        // would add it a second time.
        navView.setSelectedItemId(R.id.navigation_vendor_home);

        //Get the logged in vendor
        loggedVendor = (Vendor) getIntent().getSerializableExtra("LoggedVendor");
        System.out.println(loggedVendor.toString());

        progressBar = findViewById(R.id.progressBar14);
        // Hidden until the sign-out dialog's confirm button shows it.
        progressBar.setVisibility(View.GONE);

        //Initialize the fragment transaction
        fragmentTransaction = fragmentManager.beginTransaction();

        String tag = "VendorHome";
        //Initialize the home fragment
        currentFragment = fragmentManager.findFragmentByTag(tag);

        //Check for the existing fragment
        if (currentFragment == null) {
            Log.i(tag, "New");
            //This is going to be a new fragment
            currentFragment = new VendorHomeFragment();

            //Set the vendor as extra
            getIntent().putExtra("LoggedVendor", loggedVendor);

            fragmentTransaction.replace(R.id.fragment_container_1, currentFragment, tag);
        } else {
            //This is an existing fragment
            Log.i(tag, "Existing");
            fragmentTransaction.replace(R.id.fragment_container_1, currentFragment, tag);
            fragmentTransaction.addToBackStack(null);
        }
        //Commit current transaction to add the fragment to the screen
        fragmentTransaction.commit();

        // Attached last, after the home fragment is committed, so only later user taps reach
        // navListener.
        navView.setOnNavigationItemSelectedListener(navListener);
    }
}
