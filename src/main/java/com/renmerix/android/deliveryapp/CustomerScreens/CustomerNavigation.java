/*
 * Hosts the signed-in customer's screens: three fragments swapped in one container by a bottom
 * navigation bar, and a sign-out prompt on back. onCreate reads the "LoggedCustomer" extra, shows
 * the home fragment, and only then attaches the listener. Each menu choice looks up its fragment
 * by tag, reuses it if the manager still has it, and otherwise creates a new one.
 * fragmentTransaction and currentFragment are shared fields overwritten on every switch, and each
 * transaction is begun and committed within the same call.
 */
package com.renmerix.android.deliveryapp.CustomerScreens;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.R;

import app.maps.SessionStore;

import models.Customer;

public class CustomerNavigation extends AppCompatActivity {

    /**
     * Obtained at construction time, so onCreate and the listener both use the same manager.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private FragmentTransaction fragmentTransaction;
    private Fragment currentFragment;
    private ProgressBar progressBar;

    /**
     * Replaced in onCreate by the "LoggedCustomer" extra, which must be present because onCreate
     * calls toString on it straight away.
     */
    private Customer customer = new Customer();

    /**
     * Back never leaves this screen directly: it asks whether to sign out, and Cancel only closes
     * the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomerNavigation.this);
        builder.setMessage(R.string.are_you_sure_you_want_to_sign_out);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressBar.setVisibility(View.VISIBLE);
                SessionStore sessionStore = new SessionStore(getApplicationContext());
                // Firebase sign-out and the jump to MainActivity happen only when the session
                // store reports that it was cleared.
                if (sessionStore.clearSession()) {
                    FirebaseAuth.getInstance().signOut();
                    progressBar.setVisibility(View.GONE);
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK starts MainActivity as the only activity
                    // in a fresh task, so pressing back cannot return to these signed-in screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_navigation);
        BottomNavigationView navView = findViewById(R.id.nav_view_2);
        // Set before the listener is attached, so selecting home here does not run a second
        // transaction on top of the one below.
        navView.setSelectedItemId(R.id.navigation_customer_home);
        customer = (Customer) getIntent().getSerializableExtra("LoggedCustomer");
        System.out.println(customer.toString());
        progressBar = findViewById(R.id.progressBar15);
        progressBar.setVisibility(View.GONE);
        fragmentTransaction = fragmentManager.beginTransaction();
        // After the activity is recreated, the manager may still hold the tagged fragment, which
        // is then reused rather than added twice.
        currentFragment = fragmentManager.findFragmentByTag("CustomerHome");
        if(currentFragment == null) {
            Log.i("CustomerHome", "New");
            currentFragment = new CustomerHomeFragment();
            // Writes the customer back onto this activity's intent under the same key, where code
            // reading the hosting activity's getIntent() can find it.
            getIntent().putExtra("LoggedCustomer", customer);
            fragmentTransaction.replace(R.id.fragment_container_2, currentFragment, "CustomerHome");
        } else {
            Log.i("CustomerHome", "Existing");
            fragmentTransaction.replace(R.id.fragment_container_2, currentFragment, "CustomerHome");
            // Only a reused home fragment goes on the back stack here; a fresh start commits
            // without one.
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
        navView.setOnNavigationItemSelectedListener(navListener);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Every case has the same shape: begin a transaction, look up the tag, create the
            // fragment if the tag is missing, and replace the container under that tag. Home and
            // dashboard push onto the back stack in both branches, while profile does so only when
            // it is newly created.
            switch (item.getItemId())
            {
                case R.id.navigation_customer_home:
                    fragmentTransaction = fragmentManager.beginTransaction();
                    currentFragment = fragmentManager.findFragmentByTag("CustomerHome");
                    if(currentFragment == null) {
                        Log.i("CustomerHome", "New");
                        currentFragment = new CustomerHomeFragment();
                        getIntent().putExtra("LoggedCustomer", customer);
                        fragmentTransaction.replace(R.id.fragment_container_2, currentFragment, "CustomerHome");
                        fragmentTransaction.addToBackStack(null);
                    } else {
                        Log.i("CustomerHome", "Existing");
                        fragmentTransaction.replace(R.id.fragment_container_2, currentFragment, "CustomerHome");
                        fragmentTransaction.addToBackStack(null);
                    }
                    break;
                case R.id.navigation_customer_dashboard:
                    fragmentTransaction = fragmentManager.beginTransaction();
                    currentFragment = fragmentManager.findFragmentByTag("CustomerDashboard");
                    if(currentFragment == null) {
                        Log.i("CustomerDashboard", "New");
                        currentFragment = new CustomerDashboardFragment();
                        getIntent().putExtra("LoggedCustomer", customer);
                        fragmentTransaction.replace(R.id.fragment_container_2, currentFragment, "CustomerDashboard");
                        fragmentTransaction.addToBackStack(null);
                    } else {
                        Log.i("CustomerDashboard", "Existing");
                        fragmentTransaction.replace(R.id.fragment_container_2, currentFragment, "CustomerDashboard");
                        fragmentTransaction.addToBackStack(null);
                    }
                    break;
                case R.id.navigation_customer_profile:
                    fragmentTransaction = fragmentManager.beginTransaction();
                    currentFragment = fragmentManager.findFragmentByTag("CustomerProfile");
                    if(currentFragment == null) {
                        Log.i("CustomerProfile", "New");
                        currentFragment = new CustomerProfileFragment();
                        getIntent().putExtra("LoggedCustomer", customer);
                        fragmentTransaction.replace(R.id.fragment_container_2, currentFragment, "CustomerProfile");
                        fragmentTransaction.addToBackStack(null);
                    } else {
                        Log.i("CustomerProfile", "Existing");
                        fragmentTransaction.replace(R.id.fragment_container_2, currentFragment, "CustomerProfile");
                    }
                    break;
                default:
                    // Unknown items skip the commit but still return true.
                    return true;
            }
            fragmentTransaction.commit();
            // Returning true tells the bar to highlight the chosen item.
            return true;
        }
    };
}
