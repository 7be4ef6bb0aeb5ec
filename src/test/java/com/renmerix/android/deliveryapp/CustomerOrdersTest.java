/*
 * Robolectric tests for the customer's dashboard tab: its four order lists, the order detail
 * screen, the actions on a pending row (mark delivered, cancel, modify), and the customer and
 * vendor detail screens. order() seeds deliveries on the server the way the app creates them, and
 * delivery() reads one back by its _id. dashboard() launches the activity on the dashboard tab;
 * open and loaded wait for a list and check its row count; row, status and text read values from
 * laid-out rows; tap clicks a view and launches whatever it started. act drives a pending-row
 * action up to the confirmation. Before seeding, customer 100112 has one pending delivery with _id
 * "1002" and count 1, which the assertions rely on.
 */
package com.renmerix.android.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerAddress;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerDetail;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerNavigation;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerOrderDetail;
import com.renmerix.android.deliveryapp.VendorScreens.VendorDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

/** Issue 11: the customer's order lists, order detail, changing a pending order, customer and vendor details. */
public class CustomerOrdersTest extends AppTest {
    /**
     * Customer id 100112, used for most seeded deliveries and for every lookup in delivery().
     */
    private static final int ASHA = 100112;

    /** Puts a delivery of this customer on the server (createDelivery, as the app places orders). */
    private static void order(int customerId, int vendorId, int count, boolean delivered, String cancelledBy) throws Exception {
        // The times are URL-encoded because they contain spaces, colons and a plus sign, and form
        // decoding would turn a bare plus into a space. A null cancelledBy gives cancelled=false
        // with NA in the cancel fields; otherwise cancelled=true with that side and the reason
        // Not+at+home, which decodes to the "Not at home" the detail screen shows.
        send("POST", "deliveries/createDelivery", "customerid=" + customerId + "&count=" + count
                + "&timeofbooking=" + URLEncoder.encode("Wed Jun 04 07:30:00 GMT+05:30 2025", "UTF-8")
                + "&delivered=" + delivered + "&vendorid=" + vendorId
                + "&timeofdelivery=" + URLEncoder.encode(delivered ? "Wed Jun 04 08:10:00 GMT+05:30 2025" : "NA", "UTF-8")
                + "&latitude=13.08&longitude=80.27&cancelled=" + (cancelledBy != null)
                + "&cancelledby=" + (cancelledBy != null ? cancelledBy : "NA")
                + "&cancelledreason=" + (cancelledBy != null ? "Not+at+home" : "NA"));
    }

    /** One of Asha's deliveries as the server holds it. */
    private static JSONObject delivery(String id) throws Exception {
        // Scans every delivery of the customer, pending, delivered or cancelled, and matches on
        // the server's _id string; an unknown id fails the test instead of returning null.
        JSONArray all = get("deliveries/getAllCustomerDelivery/" + ASHA);
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("_id").equals(id)) return all.getJSONObject(i);
        throw new AssertionError("no delivery " + id);
    }

    /** Logs in, starts CustomerNavigation with the log-in's Intent and switches to the dashboard tab. */
    private static CustomerNavigation dashboard(String loginId, String password) {
        CustomerNavigation activity = launch(CustomerNavigation.class, login(loginId, password, false));
        tab(activity, R.id.navigation_customer_dashboard);
        // Checking that button23 is present proves the dashboard's view is in place before any
        // test clicks its buttons.
        assertNotNull(activity.findViewById(R.id.button23));
        return activity;
    }

    private static void tab(CustomerNavigation activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view_2)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens one of the dashboard's lists and waits for its answer; returns the laid-out list. */
    private static RecyclerView open(Activity activity, int button, int rows) {
        click(activity, button);
        return loaded(activity, rows);
    }

    private static RecyclerView loaded(Activity activity, int rows) {
        // A list counts as loaded once progressBar20 is GONE; the row count must match exactly,
        // and 100 ms of looper time lets the RecyclerView lay out rows so their view holders can
        // be found.
        waitFor("the list", () -> activity.findViewById(R.id.progressBar20).getVisibility() == View.GONE);
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(rows, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // scrollToPosition only asks for a layout; idling runs it and binds the row. A position
        // that is still not laid out gives a null holder, and the call then throws a
        // NullPointerException.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        // This overload takes any View, so it reads both a list row and a screen's decor view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String status(RecyclerView list, int position) {
        return text(row(list, position), R.id.textView76);
    }

    /** Taps a row's card and starts the screen it asks for. */
    private static <T extends Activity> T tap(Activity from, View view, Class<T> screen) {
        // The click must start exactly the given screen; a new instance is launched with that same
        // Intent, so every extra the app put on it reaches the screen.
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    @Test
    public void dashboardListsShowTheCustomersOwnDeliveries() throws Exception {
        order(ASHA, 200131, 3, true, null);
        order(ASHA, 200131, 2, false, "Customer");
        CustomerNavigation activity = dashboard("asha@example.com", "asha1234");

        // With the seeded delivered order (count 3) and the customer-cancelled order (count 2),
        // the "all" list has three rows: pending, delivered, cancelled. The first row shows count
        // 1 and its booking time without the zone and year.
        RecyclerView all = open(activity, R.id.button23, 3);
        assertEquals(string(R.string.pending), status(all, 0));
        assertEquals(string(R.string.delivered), status(all, 1));
        assertEquals(string(R.string.cancelled), status(all, 2));
        assertEquals("1", text(row(all, 0), R.id.textView77));
        assertEquals("Tue Jun 03 08:40:00", text(row(all, 0), R.id.textView75));
        // Back returns to the dashboard's buttons, so the next list can be opened from there.
        click(activity, R.id.backButtonLayout);

        RecyclerView pending = open(activity, R.id.button26, 1);
        assertEquals(string(R.string.pending), status(pending, 0));
        assertEquals("1", text(row(pending, 0), R.id.textView77));
        click(activity, R.id.backButtonLayout);

        RecyclerView completed = open(activity, R.id.button24, 1);
        assertEquals(string(R.string.delivered), status(completed, 0));
        assertEquals("3", text(row(completed, 0), R.id.textView77));
        click(activity, R.id.backButtonLayout);

        RecyclerView cancelled = open(activity, R.id.button25, 1);
        assertEquals(string(R.string.cancelled), status(cancelled, 0));
        // The vendor-cancelled delivery is seeded while the list is open; refresh reloads it and
        // the new order appears as row 1 with count 4.
        order(ASHA, 200131, 4, false, "Vendor");
        click(activity, R.id.refreshButtonLayout);
        cancelled = loaded(activity, 2);
        assertEquals("4", text(row(cancelled, 1), R.id.textView77));
    }

    @Test
    public void emptyListsSaySo() {
        CustomerNavigation activity = dashboard("meena@example.com", "meena1234");
        for (int button : new int[] {R.id.button23, R.id.button26, R.id.button24, R.id.button25}) {
            open(activity, button, 0);
            // Each of the four lists, when empty, shows the no-orders message in textView53, which
            // is read through the decor view.
            assertEquals(string(R.string.no_orders), text(activity.getWindow().getDecorView(), R.id.textView53));
            click(activity, R.id.backButtonLayout);
        }
    }

    @Test
    public void orderDetailShowsTheOrderAndOpensAddressCustomerAndVendor() throws Exception {
        order(ASHA, 200131, 3, true, null);
        order(ASHA, 200131, 2, false, "Customer");
        CustomerNavigation activity = dashboard("asha@example.com", "asha1234");
        RecyclerView all = open(activity, R.id.button23, 3);

        CustomerOrderDetail pending = tap(activity, row(all, 0).findViewById(R.id.card_view), CustomerOrderDetail.class);
        assertEquals(string(R.string.pending), text(pending.getWindow().getDecorView(), R.id.textView6));
        // textView1 shows the delivery's server _id, and the cancelled-by row stays hidden for an
        // order that is not cancelled.
        assertEquals("1002", text(pending.getWindow().getDecorView(), R.id.textView1));
        assertEquals(View.GONE, pending.findViewById(R.id.cancelledBy).getVisibility());

        CustomerOrderDetail delivered = tap(activity, row(all, 1).findViewById(R.id.card_view), CustomerOrderDetail.class);
        assertEquals(string(R.string.delivered), text(delivered.getWindow().getDecorView(), R.id.textView6));
        // A delivered order shows its time of delivery without the zone and year.
        assertEquals("Wed Jun 04 08:10:00", text(delivered.getWindow().getDecorView(), R.id.textView7));

        CustomerOrderDetail detail = tap(activity, row(all, 2).findViewById(R.id.card_view), CustomerOrderDetail.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals(String.valueOf(ASHA), text(screen, R.id.textView2));
        assertEquals("200131", text(screen, R.id.textView4));
        assertEquals("2", text(screen, R.id.textView5));
        assertEquals(string(R.string.cancelled), text(screen, R.id.textView6));
        // For a cancelled order, the detail screen shows the localized side that cancelled it and
        // the decoded reason.
        assertEquals(string(R.string.customer), text(screen, R.id.textView8));
        assertEquals("Not at home", text(screen, R.id.textView9));
        ImageView map = detail.findViewById(R.id.imageView17);
        // The static map has loaded once progressBar19 is GONE; the image view must then hold a
        // drawable.
        waitFor("the static map", () -> detail.findViewById(R.id.progressBar19).getVisibility() == View.GONE);
        assertNotNull(map.getDrawable());

        // Tapping the map image opens CustomerAddress, which loads the address lines from the
        // server and so is awaited.
        CustomerAddress address = tap(detail, map, CustomerAddress.class);
        waitFor("the address", () -> text(address.getWindow().getDecorView(), R.id.textView5).equals("12 Gandhi Street, Chennai"));
        assertEquals("Near the park", text(address.getWindow().getDecorView(), R.id.textView8));
        tap(detail, detail.findViewById(R.id.showCustomerDetailsLayout), CustomerDetail.class);
        tap(detail, detail.findViewById(R.id.showVendorDetailsLayout), VendorDetail.class);
    }

    private static CustomerNavigation act(int button) throws Exception {
        // The usual case goes straight to the pending list without visiting the profile tab first.
        return act(button, false);
    }

    /** Opens the pending list (after a visit to the profile tab, if asked), presses one of the first row's action buttons and confirms. */
    private static CustomerNavigation act(int button, boolean profileFirst) throws Exception {
        CustomerNavigation activity = dashboard("asha@example.com", "asha1234");
        if (profileFirst) {
            // A visit to the profile tab first means its fragment already exists when modify runs,
            // which modifyChangesTheCount relies on for its profile check.
            tab(activity, R.id.navigation_customer_profile);
            tab(activity, R.id.navigation_customer_dashboard);
        }
        RecyclerView pending = open(activity, R.id.button26, 1);
        row(pending, 0).findViewById(button).performClick();
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null);
        JSONObject before = delivery("1002");
        // Checking that delivery 1002 is neither delivered nor cancelled just before confirming
        // proves that any later change comes from this confirmation.
        assertFalse(before.getBoolean("delivered") || before.getBoolean("cancelled"));
        confirm();
        return activity;
    }

    @Test
    public void markDeliveredConfirmsThenSetsDeliveredWithTime() throws Exception {
        act(R.id.button31);
        waitForToast(string(R.string.order_completed));
        JSONObject held = delivery("1002");
        assertTrue(held.getBoolean("delivered"));
        // The stored time of delivery must have a three-letter day and month, a two-digit day, a
        // time, the GMT+05:30 zone and a four-digit year.
        assertTrue(held.getString("timeofdelivery").matches("\\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d GMT\\+05:30 \\d{4}"));
    }

    @Test
    public void cancelConfirmsThenMarksTheOrderCancelled() throws Exception {
        act(R.id.button33);
        waitForToast(string(R.string.order_cancelled));
        assertTrue(delivery("1002").getBoolean("cancelled"));
        assertEquals("Customer", delivery("1002").getString("cancelledby"));
    }

    @Test
    public void modifyChangesTheCount() throws Exception {
        CustomerNavigation activity = act(R.id.button32, true);
        waitFor("the modify screen", () -> activity.findViewById(R.id.textView10) != null);
        // The count starts at 1; plus, plus, minus gives 2, which is what the server stores after
        // confirming.
        click(activity, R.id.floatingActionButton2);
        click(activity, R.id.floatingActionButton2);
        click(activity, R.id.floatingActionButton3);
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.textView10));
        click(activity, R.id.button7);
        confirm();
        waitForToast(string(R.string.order_updated));
        assertEquals(2, delivery("1002").getInt("count"));
        // After the update, the pending list loads again with its one row.
        loaded(activity, 1);

        // The modify put LoggedCustomer on the intent; the profile tab's existing fragment and its edit read it whole.
        tab(activity, R.id.navigation_customer_profile);
        click(activity, R.id.button11);
        assertEquals("Asha Kumar", text(activity.getWindow().getDecorView(), R.id.editText21));
        assertEquals("Near the park", text(activity.getWindow().getDecorView(), R.id.editText29));
    }

    @Test
    public void modifyRefusesACountOfZero() throws Exception {
        CustomerNavigation activity = act(R.id.button32);
        waitFor("the modify screen", () -> activity.findViewById(R.id.textView10) != null);
        // Reset forgets the confirmation dialog that act opened, so the null check below covers
        // only what place order does.
        ShadowDialog.reset();
        // One minus from 1 makes the count 0; place order answers with the invalid-count toast,
        // opens no dialog and leaves the server's count at 1.
        click(activity, R.id.floatingActionButton3);
        click(activity, R.id.button7);
        assertEquals(string(R.string.invalid_count), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, delivery("1002").getInt("count"));
    }

    @Test
    public void customerAndVendorDetailShowThePeopleAndDialOrMail() throws Exception {
        CustomerNavigation activity = dashboard("asha@example.com", "asha1234");
        // Before any seeding, the "all" list holds only the pending delivery, so it has one row.
        CustomerOrderDetail detail = tap(activity, row(open(activity, R.id.button23, 1), 0).findViewById(R.id.card_view),
                CustomerOrderDetail.class);

        CustomerDetail customer = tap(detail, detail.findViewById(R.id.showCustomerDetailsLayout), CustomerDetail.class);
        waitFor("the customer", () -> text(customer.getWindow().getDecorView(), R.id.textView3).equals("Asha Kumar"));
        assertEquals("12 Gandhi Street, Chennai", text(customer.getWindow().getDecorView(), R.id.textView7));
        // The dial and mail actions carry tel: and mailto: URIs built from the stored contact and
        // log-in id.
        assertEquals("tel:9876543210", started(customer, R.id.contactLayout, Intent.ACTION_DIAL));
        assertEquals("mailto:asha@example.com", started(customer, R.id.mailLayout, Intent.ACTION_VIEW));

        VendorDetail vendor = tap(detail, detail.findViewById(R.id.showVendorDetailsLayout), VendorDetail.class);
        waitFor("the vendor", () -> text(vendor.getWindow().getDecorView(), R.id.textView3).equals("Aqua Fresh Water"));
        assertEquals("4321", text(vendor.getWindow().getDecorView(), R.id.textView4));
        assertEquals("tel:9840012345", started(vendor, R.id.contactLayout, Intent.ACTION_DIAL));
        assertEquals("mailto:aquafresh@example.com", started(vendor, R.id.mailLayout, Intent.ACTION_VIEW));
    }

    private static String started(Activity activity, int button, String action) {
        // Clicks the view, takes the next started Intent, checks its action and returns its data
        // URI as a string; if nothing was started the call fails with a NullPointerException.
        click(activity, button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void detailsSayNotAvailableWhenTheServerHasNone() throws Exception {
        // Seeds a delivery for customer 100364 with vendor id 0, then deletes that customer after
        // log-in, so the customer lookup and the vendor lookup both find nothing and each screen
        // shows the not-available text.
        order(100364, 0, 1, false, null);
        CustomerNavigation activity = dashboard("meena@example.com", "meena1234");
        send("DELETE", "customers/deleteCustomer/100364", "");
        CustomerOrderDetail detail = tap(activity, row(open(activity, R.id.button23, 1), 0).findViewById(R.id.card_view),
                CustomerOrderDetail.class);
        String none = string(R.string.not_available);
        CustomerDetail customer = tap(detail, detail.findViewById(R.id.showCustomerDetailsLayout), CustomerDetail.class);
        waitFor("not available", () -> text(customer.getWindow().getDecorView(), R.id.textView3).equals(none));
        VendorDetail vendor = tap(detail, detail.findViewById(R.id.showVendorDetailsLayout), VendorDetail.class);
        waitFor("not available", () -> text(vendor.getWindow().getDecorView(), R.id.textView3).equals(none));
    }
}
