/*
 * Tests the vendor's home screen under Robolectric, end to end against the server that send and
 * get reach. Each test logs in as the aquafresh vendor, opens VendorNavigation and waits for its
 * map, gives a location fix, then changes deliveries on the server and checks the markers,
 * polylines, counts, lists and server records that follow. The helpers share the activity and map
 * fields, which only open sets, so start or open must run before any helper that reads them. The
 * screen picks up server changes by polling rather than at once, so checks on what follows a
 * change go through waitFor with a condition.
 */
package com.renmerix.android.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renmerix.android.deliveryapp.CommonScreens.AboutFragment;
import com.renmerix.android.deliveryapp.VendorScreens.ChooseLanguageFragment;
import com.renmerix.android.deliveryapp.VendorScreens.VendorDashboardFragment;
import com.renmerix.android.deliveryapp.VendorScreens.VendorHomeFragment;
import com.renmerix.android.deliveryapp.VendorScreens.VendorNavigation;
import com.renmerix.android.deliveryapp.VendorScreens.VendorOrderDetail;
import com.renmerix.android.deliveryapp.VendorScreens.VendorProfileFragment;
import com.renmerix.android.deliveryapp.VendorScreens.VendorSettingsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import models.Delivery;

/** Issue 13: the vendor's home screen, from VendorNavigation as log-in starts it. */
public class VendorHomeTest extends AppTest {
    /**
     * Set by open and null until then; JUnit makes a new test instance per test method, so no
     * screen carries over between tests.
     */
    private VendorNavigation activity;
    /**
     * The stub GoogleMap that the map fragment hands back; getMarkers, getPolylines,
     * getInfoWindowView, clickMarker and clickInfoWindow are the stub's test-facing members.
     */
    private GoogleMap map;

    /** Logs in as aquafresh (pending delivery of customer 100112), starts VendorNavigation, and gives it a location fix. */
    private void start() {
        open(login("aquafresh@example.com", "vendor1234", true));
        // The fix comes after the screen is open, and its point 13.065, 80.24 is what the
        // navigation test expects as the first point of the route.
        fix(13.065, 80.24);
    }

    /** Starts VendorNavigation with a log-in's Intent and takes its map. */
    private void open(Intent logIn) {
        activity = launch(VendorNavigation.class, logIn);
        // A one-element array, because the lambda below may only capture effectively final locals
        // but still has to hand the map out.
        GoogleMap[] ready = new GoogleMap[1];
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(m -> ready[0] = m);
        // getMapAsync gives the map later rather than before returning, so ready[0] is read only
        // after waitFor has seen it set.
        waitFor("the map", () -> ready[0] != null);
        map = ready[0];
    }

    /** The device reports a location fix. */
    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A new Location has time 0; stamping the current time gives the fix a real age.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's LocationManager shadow passes the fix on to the listeners registered with
        // it.
        shadowOf(manager).simulateLocation(location);
    }

    private Marker marker(String customerId) {
        // Markers are matched by title, so every marker on the map must have a title or equals
        // throws NullPointerException; the first match wins and null means there is none.
        for (Marker m : map.getMarkers()) if (m.getTitle().equals(customerId)) return m;
        return null;
    }

    private Marker waitForMarker(String customerId) {
        waitFor("marker " + customerId, () -> marker(customerId) != null);
        // The lookup runs a second time because the waitFor condition can only report true or
        // false, not the marker it found.
        return marker(customerId);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Needs an info window that the adapter supplied a view for; with none shown getInfoWindowView
     * is null and this throws NullPointerException.
     */
    private String windowText(int id) {
        return ((TextView) map.getInfoWindowView().findViewById(id)).getText().toString();
    }

    /** Customer ravi (100257) orders from aquafresh too. */
    private static void raviOrders() throws Exception {
        // %2B is the encoded plus sign, so the server reads the booking time zone as GMT+05:30;
        // vendorid 200131 is the record the location test reads back for aquafresh.
        send("POST", "deliveries/createDelivery", "customerid=100257&count=2&timeofbooking=Wed Jun 04 07:30:00 GMT%2B05:30 2025"
                + "&delivered=false&vendorid=200131&timeofdelivery=NA&latitude=13.0604&longitude=80.2496"
                + "&cancelled=false&cancelledby=NA&cancelledreason=NA");
    }

    private static JSONObject delivery(String customerId) throws Exception {
        JSONArray all = get("deliveries/getAllCustomerDelivery/" + customerId);
        // Takes the last entry of the array the server returns; a customer with no deliveries
        // gives index -1, and getJSONObject throws JSONException.
        return all.getJSONObject(all.length() - 1);
    }

    /** The dashboard's pending list (VendorOrdersFragment) with its rows laid out. */
    private RecyclerView pendingList(int rows) {
        // The pending list is reached through the dashboard tab and then button26.
        click(activity, R.id.navigation_vendor_dashboard);
        click(activity, R.id.button26);
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        // A RecyclerView makes its row views only during layout, so the list is measured and laid
        // out at 1080 by 1920 before rowOf looks through its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Searches only the row views now laid out, matching textView80 against the customer id.
     */
    private static View rowOf(RecyclerView list, String customerId) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.textView80)).getText().toString().equals(customerId))
                return list.getChildAt(i);
        // Reached when the row is not laid out, for example after rows change and no new layout
        // has run.
        throw new AssertionError("no row for " + customerId);
    }

    @Test
    public void opensOnHomeAndEachTabFindsItsFragmentAgain() {
        start();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment home = fragments.findFragmentByTag("VendorHome");
        assertTrue(home instanceof VendorHomeFragment && home.isVisible());

        click(activity, R.id.navigation_vendor_dashboard);
        Fragment dashboard = fragments.findFragmentByTag("VendorDashboard");
        assertTrue(dashboard instanceof VendorDashboardFragment && dashboard.isVisible());
        click(activity, R.id.navigation_vendor_profile);
        assertTrue(fragments.findFragmentByTag("VendorProfile") instanceof VendorProfileFragment);
        assertTrue(fragments.findFragmentByTag("VendorProfile").isVisible());
        click(activity, R.id.navigation_vendor_dashboard);
        // assertSame rather than instanceof: going back to a tab must show the very fragment made
        // before, and a new instance fails here.
        assertSame(dashboard, fragments.findFragmentById(R.id.fragment_container_1));
        click(activity, R.id.navigation_vendor_home);
        // Coming back to home likewise shows the instance found at the start.
        assertSame(home, fragments.findFragmentById(R.id.fragment_container_1));
        assertTrue(home.isVisible());
    }

    @Test
    public void aNavigatedCustomerIsRoutedToAtOnce() {
        start();
        Marker asha = waitForMarker("100112");
        assertTrue(map.getPolylines().isEmpty()); // NavigatedVendor 0 from log-in: no route

        // A pending row's navigate button hands customer 100112 to the home screen as NavigatedVendor.
        rowOf(pendingList(1), "100112").findViewById(R.id.button28).performClick();
        confirm();
        assertSame(activity.getSupportFragmentManager().findFragmentByTag("VendorHome"),
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_1));
        waitFor("the route", () -> map.getPolylines().size() == 1);
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        assertEquals(asha.getPosition(), points.get(points.size() - 1));
    }

    @Test
    public void pendingDeliveriesAreMarkersThatFollowTheServer() throws Exception {
        start();
        // 13.0827, 80.2707 is where customer 100112's delivery lies on the server; at the start it
        // is the only marker, and textView50 shows the pending count 1.
        assertEquals(new LatLng(13.0827, 80.2707), waitForMarker("100112").getPosition());
        assertEquals(1, map.getMarkers().size());
        assertEquals("1", text(R.id.textView50));

        raviOrders();
        waitForMarker("100257");
        waitFor("the count 2", () -> text(R.id.textView50).equals("2"));
        send("PUT", "deliveries/updateCustomerDelivery/100257", "latitude=13.07&longitude=80.25");
        // Moving a delivery on the server moves its marker only after a later poll, so the check
        // waits for the new position 13.07, 80.25.
        waitFor("the marker moved", () -> marker("100257") != null && marker("100257").getPosition().equals(new LatLng(13.07, 80.25)));
        send("PUT", "deliveries/updateCustomerDelivery/100112", "cancelled=true&cancelledby=Customer");
        // A cancelled delivery leaves the map, and the count goes from 2 back to 1.
        waitFor("the cancelled marker gone", () -> marker("100112") == null);
        assertEquals(1, map.getMarkers().size());
        assertEquals("1", text(R.id.textView50));

        // The order list lists the pending customers; the button hides it again.
        ListView list = activity.findViewById(R.id.listView1);
        // The order list holds only customer ids that are still pending, so after 100112 is
        // cancelled its single row is 100257.
        click(activity, R.id.searchLayout);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("100257", list.getAdapter().getItem(0));
        click(activity, R.id.floatingActionButton);
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void aCustomerPendingAgainHasOneMarkerAtItsNewPlace() throws Exception {
        start();
        waitForMarker("100112");
        // Marking the delivery delivered takes its marker off before the same customer books
        // again.
        send("PUT", "deliveries/updateCustomerDelivery/100112", "delivered=true&timeofdelivery=NA");
        waitFor("the delivered marker gone", () -> marker("100112") == null);
        send("POST", "deliveries/createDelivery", "customerid=100112&count=1&timeofbooking=Wed Jun 04 07:30:00 GMT%2B05:30 2025"
                + "&delivered=false&vendorid=200131&timeofdelivery=NA&latitude=13.09&longitude=80.28"
                + "&cancelled=false&cancelledby=NA&cancelledreason=NA");
        // The new delivery must show at 13.09, 80.28, not at 100112's old place 13.0827, 80.2707.
        assertEquals(new LatLng(13.09, 80.28), waitForMarker("100112").getPosition());
        // Seven seconds of wall time let more polls run; one marker and a count of 1 after them
        // show that the old and new delivery do not give two markers.
        long twoMorePolls = System.currentTimeMillis() + 7000;
        waitFor("two more polls", () -> System.currentTimeMillis() > twoMorePolls);
        assertEquals(1, map.getMarkers().size());
        assertEquals("1", text(R.id.textView50));
    }

    @Test
    @Config(shadows = LocationNeedsPermission.class)
    public void withoutTheLocationPermissionHomeAsksForItAndStillShowsTheOrders() {
        Intent logIn = login("aquafresh@example.com", "vendor1234", true);
        // Location is denied before the screen opens, so home starts without the permission.
        denyLocation();
        open(logIn);
        waitForMarker("100112");
        // Code 1 is the request the home screen makes; the marker check above shows the orders
        // load anyway.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void pollingUsesTheAppsOneRequestQueueAndEndsWithTheScreen() {
        start();
        waitForMarker("100112");
        // NetworkDispatcher threads are Volley's network workers, and one RequestQueue starts four
        // by default, so more than four alive would mean a second queue.
        waitFor("one queue's workers", () -> {
            int workers = 0;
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread instanceof NetworkDispatcher && thread.isAlive()) workers++;
            return workers <= 4;
        });
        assertTrue(running(VendorHomeFragment.class));
        close(activity);
        // Once the activity is closed the home fragment's polling must stop; waitFor allows for it
        // ending a little later.
        waitFor("the polling to end", () -> !running(VendorHomeFragment.class));
    }

    @Test
    public void twoRowActionsAtOnceEachDropTheirOwnOrder() throws Exception {
        raviOrders();
        start();
        RecyclerView list = pendingList(2);
        View asha = rowOf(list, "100112");
        View ravi = rowOf(list, "100257");
        // button29 cancels and button27 completes, as the server fields checked below show for
        // each customer.
        asha.findViewById(R.id.button29).performClick();
        pressDialogAtOnce(DialogInterface.BUTTON_POSITIVE); // no answer is taken before the second action
        ravi.findViewById(R.id.button27).performClick();
        pressDialogAtOnce(DialogInterface.BUTTON_POSITIVE);
        waitFor("both rows gone", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(delivery("100112").getBoolean("cancelled"));
        assertTrue(delivery("100257").getBoolean("delivered"));
    }

    @Test
    public void tappingAMarkerShowsItsOrderAndItsWindowOpensTheDetail() {
        start();
        map.clickMarker(waitForMarker("100112"));
        waitFor("the info window", () -> map.getInfoWindowView() != null);
        assertEquals("100112", windowText(R.id.textView87));
        assertEquals("1", windowText(R.id.textView85));
        // The window shows the customer id in textView87, the count in textView85 and the booking
        // time in textView86.
        assertEquals("Tue Jun 03 08:40:00", windowText(R.id.textView86));

        map.clickInfoWindow();
        // Robolectric records the Intent rather than starting the activity, so the detail screen
        // is launched from it by hand below.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VendorOrderDetail.class.getName(), detail.getComponent().getClassName());
        Delivery delivery = (Delivery) detail.getSerializableExtra("delivery");
        assertEquals("100112", delivery.getCustomerId());
        VendorOrderDetail screen = launch(VendorOrderDetail.class, detail);
        assertEquals("100112", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        ImageView staticMap = screen.findViewById(R.id.imageView17);
        // The static map image arrives later, so its drawable is waited for.
        waitFor("the static map", () -> staticMap.getDrawable() != null);
    }

    @Test
    public void aListRowOrTheNextOrderSelectsItsMarker() throws Exception {
        raviOrders();
        start();
        waitForMarker("100257");
        waitFor("both orders", () -> text(R.id.textView50).equals("2"));

        click(activity, R.id.nextOrderLayout);
        // With both orders pending, the next-order button picks 100112 first.
        waitFor("the next order", () -> text(R.id.textView31).equals(string(R.string.vendor_next_order) + " 100112"));
        // The count field tells the windows apart: 100112 booked 1 and ravi's order booked 2.
        waitFor("100112's window", () -> map.getInfoWindowView() != null && windowText(R.id.textView85).equals("1"));
        assertEquals("100112", windowText(R.id.textView87));

        click(activity, R.id.searchLayout);
        ListView list = activity.findViewById(R.id.listView1);
        // The row's position comes from the adapter, so the click does not depend on the order of
        // the list.
        @SuppressWarnings("unchecked") int row = ((ArrayAdapter<String>) list.getAdapter()).getPosition("100257");
        list.performItemClick(null, row, row);
        waitFor("100257's window", () -> map.getInfoWindowView() != null && windowText(R.id.textView85).equals("2"));
        assertEquals("100257", windowText(R.id.textView87));
        assertTrue(marker("100257").isInfoWindowShown());
        // Choosing a row also hides the list again.
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void navigateDrawsTheRouteAndNavigatingAgainRemovesIt() {
        start();
        Marker asha = waitForMarker("100112");
        map.clickMarker(asha);
        click(activity, R.id.button30);
        pressDialogAtOnce(DialogInterface.BUTTON_POSITIVE);
        // The confirmation, run on its own, starts the route but does not wait for it
        String navigating = string(R.string.vendor_navigating) + " 100112";
        // Main-looper tasks run one at a time, at most 100, until the status reads navigating;
        // stopping there shows that the confirmation returns before any route is drawn.
        for (int task = 0; task < 100 && !text(R.id.textView31).equals(navigating); task++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(navigating, text(R.id.textView31));
        // At that moment no route exists yet, and it appears only later.
        assertTrue(map.getPolylines().isEmpty());
        waitFor("the route", () -> map.getPolylines().size() == 1);
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        // The route runs from the device's fix given in start to the customer's marker.
        assertEquals(new LatLng(13.065, 80.24), points.get(0)); // the device's fix
        assertEquals(asha.getPosition(), points.get(points.size() - 1));

        click(activity, R.id.button30);
        confirm();
        // A second navigate and confirm removes the route at once, with no waiting.
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void completeAndCancelUpdateTheDeliveryAndItsMarkerLeaves() throws Exception {
        raviOrders();
        start();
        map.clickMarker(waitForMarker("100112"));
        click(activity, R.id.button34);
        confirm();
        // call turns a failed server read into false, so waitFor tries again instead of failing.
        waitFor("the delivery completed", () -> call(() -> delivery("100112").getBoolean("delivered")));
        // Completing replaces the NA delivery time with a real time.
        assertTrue(!delivery("100112").getString("timeofdelivery").equals("NA"));
        waitFor("the completed marker gone", () -> marker("100112") == null);

        map.clickMarker(waitForMarker("100257"));
        click(activity, R.id.button35);
        confirm();
        waitFor("the delivery cancelled", () -> call(() -> delivery("100257").getBoolean("cancelled")));
        // A cancel from the vendor's screen is recorded as cancelled by Vendor.
        assertEquals("Vendor", delivery("100257").getString("cancelledby"));
        waitFor("the cancelled marker gone", () -> map.getMarkers().isEmpty());
    }

    @Test
    public void listRowsCompleteAndCancelTheirDeliveries() throws Exception {
        raviOrders();
        start();
        RecyclerView list = pendingList(2);
        rowOf(list, "100112").findViewById(R.id.button27).performClick();
        confirm();
        waitFor("the completed row gone", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(delivery("100112").getBoolean("delivered"));
        assertTrue(!delivery("100112").getString("timeofdelivery").equals("NA"));

        // After one row leaves, the list is laid out again so rowOf sees the row views now
        // present.
        list.layout(0, 0, 1080, 1920);
        rowOf(list, "100257").findViewById(R.id.button29).performClick();
        confirm();
        waitFor("the cancelled row gone", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(delivery("100257").getBoolean("cancelled"));
        assertEquals("Vendor", delivery("100257").getString("cancelledby"));
    }

    @Test
    public void withoutASelectionEachButtonSaysToSelectAnOrder() {
        start();
        click(activity, R.id.button30);
        // With no marker selected, navigate, complete and cancel each show only a toast, and no
        // route is drawn.
        assertEquals(string(R.string.vendor_select_any_order_to_navigate), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.button34);
        assertEquals(string(R.string.vendor_select_any_order_to_complete), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.button35);
        assertEquals(string(R.string.vendor_select_any_order_to_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void eachLocationFixSendsTheVendorsPosition() throws Exception {
        start();
        fix(13.1, 80.3);
        // Reads vendor 200131 back until its latitude is exactly 13.1, as parsed from the same
        // decimal.
        waitFor("the vendor's new place", () -> call(() -> get("vendors/readVendorById/200131").getJSONObject(0).getDouble("latitude") == 13.1));
        // Delta 0 asks for the exact longitude 80.3.
        assertEquals(80.3, get("vendors/readVendorById/200131").getJSONObject(0).getDouble("longitude"), 0);
    }

    @Test
    public void settingsOpenTheLanguageScreenAndAboutAndGoBack() {
        start();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment home = fragments.findFragmentByTag("VendorHome");
        click(activity, R.id.settings);
        assertTrue(fragments.findFragmentById(R.id.fragment_container_1) instanceof VendorSettingsFragment);
        click(activity, R.id.languageSettings);
        assertTrue(fragments.findFragmentById(R.id.fragment_container_1) instanceof ChooseLanguageFragment);
        click(activity, R.id.backButtonLayout);
        assertTrue(fragments.findFragmentById(R.id.fragment_container_1) instanceof VendorSettingsFragment);
        click(activity, R.id.moreInformation);
        assertTrue(fragments.findFragmentById(R.id.fragment_container_1) instanceof AboutFragment);
        click(activity, R.id.backButtonLayout);
        assertTrue(fragments.findFragmentById(R.id.fragment_container_1) instanceof VendorSettingsFragment);
        click(activity, R.id.backButtonLayout);
        // Three back presses return from About to settings and then to the same home instance as
        // before.
        assertSame(home, fragments.findFragmentById(R.id.fragment_container_1));
    }

    /**
     * Like a Supplier of boolean, but get may throw checked exceptions, as delivery and get do.
     */
    private interface Check {
        boolean get() throws Exception;
    }

    /**
     * Any exception counts as false, so a condition that reads the server keeps retrying inside
     * waitFor.
     */
    private static boolean call(Check check) {
        try {
            return check.get();
        } catch (Exception e) {
            return false;
        }
    }
}
