/*
 * Robolectric tests for the customer's home tab inside CustomerNavigation: the welcome line, the
 * vendor marker on the map, tab switching, the location-permission request, the end of the home
 * screen's polling, placing and cancelling an order, the queue messages, and the settings and
 * language screens. Each test gets a log-in Intent from login(...), launches the activity with it,
 * presses views by id and waits on asynchronous results such as the map callback, toasts or text
 * written by the polling. The server is changed between steps with send and read back with get, so
 * the screen's polling picks up the new state. The small static helpers wrap the steps that
 * repeat: home, shown, map, tab, order and queue.
 */
package com.renmerix.android.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renmerix.android.deliveryapp.CommonScreens.AboutFragment;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerDashboardFragment;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerHomeFragment;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerLanguageFragment;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerNavigation;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerProfileFragment;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerSettingsFragment;
import com.renmerix.android.deliveryapp.VendorScreens.VendorDetail;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.maps.SessionStore;
import models.Customer;

/** Issue 10: the customer's home screen (CustomerNavigation, CustomerHomeFragment), its settings and language. */
public class CustomerHomeTest extends AppTest {
    /**
     * Expected position of vendor 200131's marker, and the camera target after the next-order
     * layout is tapped; LatLng equality compares the exact doubles, so the app must place the
     * marker at exactly these values.
     */
    private static final LatLng AQUAFRESH = new LatLng(13.0674, 80.2376);

    /** Logs in by e-mail and starts CustomerNavigation with the Intent log-in gives. */
    private static CustomerNavigation home(String loginId, String password) {
        // Every call builds a fresh activity, so a test that logs in several customers keeps
        // several live activities at once.
        return launch(CustomerNavigation.class, login(loginId, password, false));
    }

    private static Fragment shown(CustomerNavigation activity) {
        // Every tab and every settings screen swaps into this one container, so assertSame on its
        // result shows whether a fragment was reused or created again; a null here means the
        // container is empty.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_2);
    }

    /** The home screen's map, once its fragment has handed it over. */
    private static GoogleMap map(CustomerNavigation activity) {
        // getMapAsync hands the map over in a callback, so a one-element array lets the lambda
        // pass it out and waitFor polls until the callback has run; a missing R.id.map fragment
        // would throw a NullPointerException at the cast call.
        GoogleMap[] map = {null};
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    private static void tab(CustomerNavigation activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view_2)).setSelectedItemId(item);
        // Selecting an item only schedules the fragment change; idling the main looper runs it, so
        // shown() sees the new fragment as soon as tab returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses place order and waits for the toast that answers it. */
    private static void order(CustomerNavigation activity, int toast) {
        // No confirm step comes between the click and the toast, so this fits only answers given
        // before any confirmation dialog.
        click(activity, R.id.button7);
        waitForToast(string(toast));
    }

    @Test
    public void opensOnHomeWithWelcomeAndVendorAndTabsFindTheirFragments() {
        CustomerNavigation activity = home("asha@example.com", "asha1234");
        Fragment home = shown(activity);
        assertTrue(home instanceof CustomerHomeFragment);
        // The home fragment is also registered under the tag "CustomerHome", and that tag finds
        // the same instance the container holds.
        assertSame(home, activity.getSupportFragmentManager().findFragmentByTag("CustomerHome"));
        // The welcome line is the localized welcome string, one space, then the customer's full
        // name.
        assertEquals(string(R.string.welcome) + " Asha Kumar", text(activity, R.id.textView31));
        GoogleMap map = map(activity);
        // The marker arrives only after the vendor is fetched, so the test waits for a non-empty
        // marker list before reading its first marker.
        waitFor("the vendor's marker", () -> !map.getMarkers().isEmpty());
        assertEquals(AQUAFRESH, map.getMarkers().get(0).getPosition());

        tab(activity, R.id.navigation_customer_dashboard);
        Fragment dashboard = shown(activity);
        assertTrue(dashboard instanceof CustomerDashboardFragment);
        tab(activity, R.id.navigation_customer_profile);
        assertTrue(shown(activity) instanceof CustomerProfileFragment);
        tab(activity, R.id.navigation_customer_home);
        // Switching back gives the same instances for home and dashboard, so the navigation keeps
        // each tab's fragment and reuses it instead of recreating it.
        assertSame(home, shown(activity));
        tab(activity, R.id.navigation_customer_dashboard);
        assertSame(dashboard, shown(activity));
    }

    @Test
    @Config(shadows = LocationNeedsPermission.class)
    public void withoutTheLocationPermissionHomeAsksForItAndStillShowsTheVendor() {
        // The log-in Intent is built before location is denied, and the activity is launched only
        // after, so the denial applies to the home screen and not to log-in.
        Intent logIn = login("asha@example.com", "asha1234", false);
        denyLocation();
        CustomerNavigation activity = launch(CustomerNavigation.class, logIn);
        GoogleMap map = map(activity);
        waitFor("the vendor's marker", () -> !map.getMarkers().isEmpty());
        // The marker appears even though permission is missing, and the screen's permission
        // request is the one with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void leavingTheHomeScreenEndsItsPolling() {
        CustomerNavigation activity = home("asha@example.com", "asha1234");
        GoogleMap map = map(activity);
        // Waiting for the marker first makes sure the polling has started before it is checked as
        // running.
        waitFor("the vendor's marker", () -> !map.getMarkers().isEmpty());
        assertTrue(running(CustomerHomeFragment.class));
        close(activity);
        // The polling stops asynchronously after close, so the test waits for it to stop instead
        // of asserting at once.
        waitFor("the polling to end", () -> !running(CustomerHomeFragment.class));
    }

    @Test
    public void countButtonsAndOrderCreateTheDelivery() throws Exception {
        CustomerNavigation activity = home("ravi@example.com", "ravi1234");
        // Pressing minus at 0 leaves the count at 0, so the count never goes below zero.
        click(activity, R.id.floatingActionButton3);
        assertEquals("0", text(activity, R.id.textView10));
        // Eleven presses of plus from 0 end at 10, not 11, so the count stops at 10; seven presses
        // of minus then give 10 - 7 = 3.
        for (int i = 0; i < 11; i++) click(activity, R.id.floatingActionButton2);
        assertEquals("10", text(activity, R.id.textView10));
        for (int i = 0; i < 7; i++) click(activity, R.id.floatingActionButton3);
        assertEquals("3", text(activity, R.id.textView10));

        // Placing the order asks for confirmation first; after the toast, the server holds exactly
        // one pending delivery for customer 100257, with count 3 and vendor 200131.
        click(activity, R.id.button7);
        confirm();
        waitForToast(string(R.string.customer_created_order_successfully));
        JSONArray pending = get("deliveries/readCustomerDelivery/100257");
        assertEquals(1, pending.length());
        assertEquals(3, pending.getJSONObject(0).getInt("count"));
        assertEquals(200131, pending.getJSONObject(0).getInt("vendorid"));
        // The pending-order report in textView53 is written later by the polling, so it is awaited
        // instead of read once.
        waitFor("the home screen's report", () -> string(R.string.customer_one_pending_order_1).equals(text(activity, R.id.textView53)));
    }

    @Test
    public void orderRefusals() throws Exception {
        CustomerNavigation asha = home("asha@example.com", "asha1234");
        // With the count at 0, the refusal is written into textView31 and no toast is shown.
        click(asha, R.id.button7);
        assertEquals(string(R.string.customer_invalid_count), text(asha, R.id.textView31));
        click(asha, R.id.floatingActionButton2);
        // One press makes the count 1; customer 100112 already has a pending order, so the answer
        // is the one-pending-order toast.
        order(asha, R.string.customer_one_pending_order_2);
        // Cancelling that order and making vendor 200131 unavailable moves the next attempt past
        // the pending-order check to the vendor's availability.
        send("PUT", "deliveries/updateCustomerDelivery/100112", "cancelled=true&cancelledby=Customer");
        send("PUT", "vendors/updateVendor/aquafresh@example.com", "available=false");
        List<CharSequence> messages = new ArrayList<>();
        ((TextView) asha.findViewById(R.id.textView31)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                messages.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        click(asha, R.id.button7);
        // the polling rewrites the message line too: watch every text it shows
        waitFor("the vendor's refusal", () -> messages.contains(string(R.string.customer_vendor_not_accepting_order)));
        // No dialog was ever opened, so the vendor refusal comes before any confirmation.
        assertNull(ShadowDialog.getLatestDialog());

        CustomerNavigation meena = home("meena@example.com", "meena1234");
        click(meena, R.id.floatingActionButton2);
        // This customer has no vendor link, so ordering is refused before anything is sent.
        order(meena, R.string.customer_not_registered_to_vendor);

        // A contact of 0 makes the stored profile incomplete, so the order is refused with a
        // request to update the profile.
        send("PUT", "customers/updateCustomer/ravi@example.com", "contact=0");
        CustomerNavigation ravi = home("ravi@example.com", "ravi1234");
        click(ravi, R.id.floatingActionButton2);
        order(ravi, R.string.update_profile_and_try_again);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelMarksThePendingOrderCancelledByTheCustomer() throws Exception {
        CustomerNavigation activity = home("asha@example.com", "asha1234");
        click(activity, R.id.button8);
        confirm();
        waitForToast(string(R.string.customer_order_cancelled));
        // readCustomerDelivery lists only pending deliveries, so after the cancel it is empty,
        // while getCancelledCustomerDelivery returns the order with cancelledby set to Customer.
        assertEquals(0, get("deliveries/readCustomerDelivery/100112").length());
        JSONArray cancelled = get("deliveries/getCancelledCustomerDelivery/100112");
        assertEquals(1, cancelled.length());
        assertEquals("Customer", cancelled.getJSONObject(0).getString("cancelledby"));
    }

    @Test
    public void cancelWithoutPendingOrderSaysSo() {
        CustomerNavigation activity = home("ravi@example.com", "ravi1234");
        click(activity, R.id.button8);
        waitForToast(string(R.string.customer_no_orders));
        // With no pending order, cancel answers with a toast and never opens the confirmation
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Taps the count layout until it tells the queue place the polling has found. */
    private static void queue(CustomerNavigation activity, String expected) {
        // The tap is repeated on each check because the message shows what the polling last
        // fetched; one early tap could leave an older queue place on screen.
        waitFor("the queue place " + expected, () -> {
            activity.findViewById(R.id.countLayout).performClick();
            return expected.equals(text(activity, R.id.textView31));
        });
    }

    @Test
    public void queuePlaceAndVendorPlace() throws Exception {
        // Queues a pending delivery for customer 100257 with vendor 200131 behind customer
        // 100112's pending order, so the report says one delivery is ahead.
        send("POST", "deliveries/createDelivery", "customerid=100257&count=2&timeofbooking=Wed&delivered=false"
                + "&vendorid=200131&timeofdelivery=NA&latitude=13.06&longitude=80.24&cancelled=false&cancelledby=NA&cancelledreason=NA");
        CustomerNavigation activity = home("ravi@example.com", "ravi1234");
        queue(activity, "1 " + string(R.string.customer_pending_delivery));
        assertEquals("1", text(activity, R.id.textView50));
        // Once 100112's order is delivered, 100257 is at the front and is told its delivery is
        // next.
        send("PUT", "deliveries/updateCustomerDelivery/100112", "delivered=true&timeofdelivery=Wed");
        queue(activity, string(R.string.customer_next_delivery));
        // After the vendor cancels 100257's own order, the customer has no order left with that
        // vendor.
        send("PUT", "deliveries/updateCustomerDelivery/100257", "cancelled=true&cancelledby=Vendor");
        queue(activity, string(R.string.customer_no_orders_with_vendor));

        GoogleMap map = map(activity);
        waitFor("the vendor's marker", () -> !map.getMarkers().isEmpty());
        click(activity, R.id.nextOrderLayout);
        // With no order to show, tapping the next-order layout says the vendor is here and moves
        // the camera onto the vendor's marker.
        assertEquals(string(R.string.customer_vendor_here), text(activity, R.id.textView31));
        assertEquals(AQUAFRESH, map.getCameraPosition().target);

        map.clickMarker(map.getMarkers().get(0));
        // Tapping the marker and then its info window starts VendorDetail; launching it with that
        // Intent shows the vendor's name and the value 4321 in textView4.
        map.clickInfoWindow();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VendorDetail.class.getName(), intent.getComponent().getClassName());
        VendorDetail detail = launch(VendorDetail.class, intent);
        waitFor("the vendor's details", () -> "Aqua Fresh Water".equals(((TextView) detail.findViewById(R.id.textView3)).getText().toString()));
        assertEquals("4321", ((TextView) detail.findViewById(R.id.textView4)).getText().toString());
    }

    @Test
    public void settingsOpenLanguageAndAboutAndGoBackHome() {
        CustomerNavigation activity = home("asha@example.com", "asha1234");
        Fragment home = shown(activity);
        click(activity, R.id.settings);
        assertTrue(shown(activity) instanceof CustomerSettingsFragment);
        // English is the language shown as selected by default.
        assertEquals(string(R.string.language_english), text(activity, R.id.languageSelected));
        click(activity, R.id.languageSettings);
        assertTrue(shown(activity) instanceof CustomerLanguageFragment);
        // Back from language and from about returns to settings; back from settings returns to the
        // very same home fragment.
        click(activity, R.id.backButtonLayout);
        assertTrue(shown(activity) instanceof CustomerSettingsFragment);
        click(activity, R.id.moreInformation);
        assertTrue(shown(activity) instanceof AboutFragment);
        click(activity, R.id.backButtonLayout);
        assertTrue(shown(activity) instanceof CustomerSettingsFragment);
        click(activity, R.id.backButtonLayout);
        assertSame(home, shown(activity));
    }

    @Test
    public void languageChoiceRestartsInTamilAndLogsBackIn() {
        CustomerNavigation activity = home("asha@example.com", "asha1234");
        click(activity, R.id.settings);
        click(activity, R.id.languageSettings);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.englishSelected).getVisibility());
        // The marks show the current language: English visible and Tamil gone.
        assertEquals(View.GONE, activity.findViewById(R.id.tamilSelected).getVisibility());
        click(activity, R.id.languageTamil);
        confirm();
        // Confirming Tamil stores the localized Tamil name as the session's language.
        assertEquals(string(R.string.language_tamil), new SessionStore(activity).loadSession().getLanguage());

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, restart);
        // The app restarts through MainActivity, which applies the stored language, so the locale
        // becomes "ta".
        assertEquals("ta", main.getResources().getConfiguration().locale.getLanguage());
        // peek leaves the Intent queued, so the getNextStartedActivity call after it still
        // receives the log-in Intent.
        waitFor("log-in", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomerNavigation.class.getName(), next.getComponent().getClassName());
        // MainActivity logs in again from the saved session and starts CustomerNavigation with the
        // Customer attached as the LoggedCustomer extra.
        assertEquals("asha@example.com", ((Customer) next.getSerializableExtra("LoggedCustomer")).getLoginId());
    }
}
