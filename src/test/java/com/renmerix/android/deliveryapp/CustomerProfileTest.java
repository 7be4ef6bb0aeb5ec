/*
 * Robolectric tests for the customer's profile tab: showing the profile, signing out, editing
 * fields with a texted code for a new contact, picking the address on a map, deleting the account,
 * and choosing a different vendor with its pin. profile() launches CustomerNavigation on the
 * profile tab and edit() opens the edit form from there. Server state is changed with send and
 * read back with row or get, and the LoggedCustomer extra on the activity's Intent is checked to
 * carry the same values. The vendor tests use vendors() to seed extra vendors and open the list,
 * and choose() to reach a row's select button.
 */
package com.renmerix.android.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerAddress;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerNavigation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.maps.SessionStore;
import models.Customer;

/** Issue 12: the customer's profile, editing it, the address on the map, deleting the account, choosing a vendor. */
public class CustomerProfileTest extends AppTest {

    /** Logs in, starts CustomerNavigation with the log-in's Intent and switches to the profile tab. */
    private static CustomerNavigation profile(String loginId, String password) {
        // Builds the log-in Intent and passes it on; tests that must change something between
        // log-in and launch call the Intent overload directly.
        return profile(login(loginId, password, false));
    }

    /** Starts CustomerNavigation with a log-in's Intent and switches to the profile tab. */
    private static CustomerNavigation profile(Intent logIn) {
        CustomerNavigation activity = launch(CustomerNavigation.class, logIn);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view_2)).setSelectedItemId(R.id.navigation_customer_profile);
        // Idling runs the tab's fragment change, so the profile views exist as soon as this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CustomerNavigation edit() {
        CustomerNavigation activity = profile("asha@example.com", "asha1234");
        // button11 opens the edit form in place of the profile views.
        click(activity, R.id.button11);
        return activity;
    }

    /** The GoogleMap of the map fragment added last to the activity. */
    private static GoogleMap map(CustomerNavigation activity) {
        // More than one SupportMapFragment can exist, such as the home map and the address picker;
        // the loop keeps the last one in getFragments order. If there is none, last stays null and
        // getMapAsync throws a NullPointerException.
        GoogleMap[] map = {null};
        SupportMapFragment last = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof SupportMapFragment) last = (SupportMapFragment) f;
        last.getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    // 1. Profile

    @Test
    public void profileShowsTheCustomerAndOpensDialMailAndAddress() {
        CustomerNavigation activity = profile("asha@example.com", "asha1234");
        assertEquals("Asha Kumar", text(activity, R.id.textView42));
        assertEquals("9876543210", text(activity, R.id.textView43));
        assertEquals("asha@example.com", text(activity, R.id.textView44));
        assertEquals("12 Gandhi Street, Chennai", text(activity, R.id.textView45));
        // textView49 shows the id of the customer's vendor.
        assertEquals("200131", text(activity, R.id.textView49));
        // Started activities are cleared here, so the started() calls below read only the Intents
        // these clicks produce.
        drainStarted(activity);

        click(activity, R.id.contactLayout);
        Intent dial = started(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());
        click(activity, R.id.mailLayout);
        assertEquals("mailto:asha@example.com", started(activity).getDataString());

        click(activity, R.id.showCustomerAddressLayout);
        Activity address = launch(CustomerAddress.class, started(activity));
        // The address screen fills its landmark in textView8 after a load, so that line is awaited
        // before the full address in textView6 is checked.
        waitFor("the address", () -> "Near the park".equals(text(address, R.id.textView8)));
        assertEquals("12 Gandhi Street, T. Nagar, Chennai", text(address, R.id.textView6));
    }

    @Test
    public void profileSaysNotAvailableForNoContactOrVendor() throws Exception {
        // A contact of 0 shows not-available in place of the number, and a customer with no vendor
        // also shows not-available for the vendor id.
        send("PUT", "customers/updateCustomer/meena@example.com", "contact=0");
        CustomerNavigation activity = profile("meena@example.com", "meena1234");
        assertEquals(string(R.string.not_available), text(activity, R.id.textView43));
        assertEquals(string(R.string.not_available), text(activity, R.id.textView49));
    }

    @Test
    public void signOutConfirmsClearsTheSessionAndOpensMainActivity() {
        CustomerNavigation activity = profile("asha@example.com", "asha1234");
        drainStarted(activity);
        click(activity, R.id.button13);
        confirm();
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
        // Sign-out sets the stored session's login status to "nil" before it opens MainActivity.
        assertEquals("nil", new SessionStore(RuntimeEnvironment.getApplication()).loadSession().getLoginStatus());
    }

    // 2. Editing the profile

    @Test
    public void editChangesNameAndPasswordAndLoggedCustomerCarriesThem() throws Exception {
        CustomerNavigation activity = edit();
        assertEquals("9876543210", text(activity, R.id.editText22));
        type(activity, R.id.editText21, "Asha K");
        // A password change needs the old password in editText24 and matching new passwords; the
        // server and the LoggedCustomer extra then both hold the new name and the new password.
        type(activity, R.id.editText24, "asha1234");
        type(activity, R.id.editText25, "newpass99");
        type(activity, R.id.editText26, "newpass99");
        click(activity, R.id.button19);
        waitForToast(string(R.string.profile_updated));

        JSONObject asha = row("customers/readCustomer/asha@example.com");
        assertEquals("Asha K", asha.getString("name"));
        assertEquals("newpass99", asha.getString("loginpass"));
        // After saving, the form gives way to the profile view again, so textView42 is awaited.
        waitFor("the profile", () -> activity.findViewById(R.id.textView42) != null);
        assertEquals("Asha K", text(activity, R.id.textView42));
        Customer logged = (Customer) activity.getIntent().getSerializableExtra("LoggedCustomer");
        assertEquals("Asha K", logged.getName());
        assertEquals("newpass99", logged.getLoginPass());
    }

    @Test
    public void wrongOldPasswordChangesAndDeletesNothing() throws Exception {
        CustomerNavigation activity = edit();
        type(activity, R.id.editText21, "Asha K");
        type(activity, R.id.editText24, "wrong");
        click(activity, R.id.button19);
        waitForToast(string(R.string.incorrect_password));
        int toasts = ShadowToast.shownToastCount();
        // Delete checks the old password too: exactly one more toast appears, with the same
        // message, and the stored name is unchanged.
        click(activity, R.id.button20);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(string(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Kumar", row("customers/readCustomer/asha@example.com").getString("name"));
    }

    @Test
    public void newContactIsConfirmedByTheTextedCode() throws Exception {
        CustomerNavigation activity = edit();
        type(activity, R.id.editText22, "9876500000");
        type(activity, R.id.editText24, "asha1234");
        click(activity, R.id.button19);
        // A changed contact is not saved at once; a six-digit code is texted and the save
        // completes only after that code is entered.
        waitFor("the texted code", () -> texts().size() == 1);
        assertCountdownsTickOnUiThread(activity);
        // The texted message addresses the new number with the +91 prefix.
        assertTrue(texts().get(0).msg.contains("+919876500000"));
        enter(textedCode(0));
        waitForToast(string(R.string.profile_updated));
        assertEquals(9876500000L, row("customers/readCustomer/asha@example.com").getLong("contact"));
        assertEquals(9876500000L, ((Customer) activity.getIntent().getSerializableExtra("LoggedCustomer")).getContact());
    }

    @Test
    public void aContactThatIsNoPhoneNumberSaysTheCodeCouldNotBeSent() throws Exception {
        CustomerNavigation activity = edit();
        // 0123456789 has ten digits, so it passes the length check that rejects 12345, but no code
        // can be sent to it; the progress bar is hidden again, nothing is texted and the stored
        // contact is kept.
        type(activity, R.id.editText22, "0123456789");
        type(activity, R.id.editText24, "asha1234");
        click(activity, R.id.button19);
        waitForToast(string(R.string.could_not_send_otp_message));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar6).getVisibility());
        assertTrue(texts().isEmpty());
        assertEquals(9876543210L, row("customers/readCustomer/asha@example.com").getLong("contact"));
    }

    @Test
    public void wrongCodeSaysIncorrectOtpAsksAgainAndResendTextsANewCode() throws Exception {
        CustomerNavigation activity = edit();
        type(activity, R.id.editText22, "9876500000");
        type(activity, R.id.editText24, "asha1234");
        click(activity, R.id.button19);
        waitFor("the texted code", () -> texts().size() == 1);
        Dialog first = shownDialog();
        // Enters whichever of two six-digit codes differs from the real one, so the entry is
        // surely wrong.
        enter(textedCode(0).equals("000000") ? "111111" : "000000");
        waitForToast(string(R.string.incorrect_otp));
        // A wrong code opens a new code dialog instead of reusing the first one, and the contact
        // stays unchanged.
        assertNotSame(first, shownDialog());
        assertEquals(9876543210L, row("customers/readCustomer/asha@example.com").getLong("contact"));

        // The edit button becomes usable again (to send a new code) once its countdown has run out.
        long deadline = System.currentTimeMillis() + 70000;
        // Bounded by 70 s of real time; the main looper is idled on each pass so the countdown's
        // posted ticks run, and the assert after the loop fails if time runs out.
        while (!activity.findViewById(R.id.button19).isEnabled() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(activity.findViewById(R.id.button19).isEnabled());
        click(activity, R.id.button19);
        waitFor("a second texted code", () -> texts().size() == 2);
        // The second message's code is the one now in force.
        enter(textedCode(1));
        waitForToast(string(R.string.profile_updated));
        assertEquals(9876500000L, row("customers/readCustomer/asha@example.com").getLong("contact"));
    }

    @Test
    public void blankOrInvalidFieldsGiveTheirMessages() {
        CustomerNavigation activity = edit();
        // The checks run in a fixed order, shown by fixing one field before each next click: blank
        // field, the landmark "NA", missing old password, a five-digit contact, then new passwords
        // that do not match.
        type(activity, R.id.editText21, "");
        click(activity, R.id.button19);
        waitForToast(string(R.string.ensure_no_fields_are_blank));
        type(activity, R.id.editText21, "Asha K");

        type(activity, R.id.editText29, "NA");
        click(activity, R.id.button19);
        waitForToast(string(R.string.enter_valid_details_in_all_fields));
        type(activity, R.id.editText29, "Near the park");

        click(activity, R.id.button19);
        waitForToast(string(R.string.enter_password));

        type(activity, R.id.editText24, "asha1234");
        type(activity, R.id.editText22, "12345");
        click(activity, R.id.button19);
        waitForToast(string(R.string.enter_a_valid_contact));
        type(activity, R.id.editText22, "9876543210");

        type(activity, R.id.editText25, "newpass99");
        type(activity, R.id.editText26, "newpass98");
        click(activity, R.id.button19);
        waitForToast(string(R.string.password_not_matching));
    }

    // 3. The address on the map

    @Test
    public void addressPickedOnTheMapIsSavedWithItsCoordinates() throws Exception {
        CustomerNavigation activity = edit();
        // Focusing the address field opens the map picker, whose camera starts on the saved
        // coordinates.
        activity.findViewById(R.id.editText23).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map(activity);
        waitFor("the saved point", () -> new LatLng(13.0827, 80.2707).equals(map.getCameraPosition().target));

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(13.05, 80.25), 17));
        // The address under the camera shows in textView2, and button18 copies it into editText23.
        waitFor("the picked point's address", () -> "Near 13.05000 N, 80.25000 E".equals(text(activity, R.id.textView2)));
        click(activity, R.id.button18);
        assertEquals("Near 13.05000 N, 80.25000 E", text(activity, R.id.editText23));

        type(activity, R.id.editText24, "asha1234");
        click(activity, R.id.button19);
        waitForToast(string(R.string.profile_updated));
        JSONObject asha = row("customers/readCustomer/asha@example.com");
        assertEquals("Near 13.05000 N, 80.25000 E", asha.getString("address"));
        // Saving stores the picked point's coordinates along with the address text.
        assertEquals(13.05, asha.getDouble("latitude"), 1e-9);
        assertEquals(80.25, asha.getDouble("longitude"), 1e-9);
    }

    @Test
    @Config(shadows = LocationNeedsPermission.class)
    public void addressMapWithoutPermissionOrSavedPlaceWaitsForThePick() throws Exception {
        // With the address set to NA and location denied, the picker has neither a saved place nor
        // a current position to start from.
        send("PUT", "customers/updateCustomer/asha@example.com", "address=NA");
        Intent logIn = login("asha@example.com", "asha1234", false);
        denyLocation();
        CustomerNavigation activity = profile(logIn);
        click(activity, R.id.button11);
        activity.findViewById(R.id.editText23).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map(activity);

        click(activity, R.id.button18); // nothing is picked yet
        // Pressing button18 before any point is picked leaves progressBar22 showing and fills
        // nothing in.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar22).getVisibility());
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(13.05, 80.25), 17));
        waitFor("the picked point's address", () -> "Near 13.05000 N, 80.25000 E".equals(text(activity, R.id.textView2)));
        click(activity, R.id.button18);
        assertEquals("Near 13.05000 N, 80.25000 E", text(activity, R.id.editText23));
    }

    // 4. Deleting the account

    @Test
    public void deleteChecksThePasswordConfirmsAndDeletesTheCustomer() throws Exception {
        CustomerNavigation activity = edit();
        click(activity, R.id.button20);
        // Delete with an empty password field only asks for the password.
        waitForToast(string(R.string.enter_password_to_continue));

        type(activity, R.id.editText24, "asha1234");
        drainStarted(activity);
        click(activity, R.id.button20);
        confirm();
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals(0, get("customers/readCustomer/asha@example.com").length());
        // Deleting removes the customer and takes 100112 out of vendor 200131's customerids,
        // leaving only 100257; the session is logged out as well.
        assertEquals("[100257]", row("vendors/readVendorById/200131").getJSONArray("customerids").toString());
        assertEquals("nil", new SessionStore(RuntimeEnvironment.getApplication()).loadSession().getLoginStatus());
    }

    // 5. Choosing a vendor

    /** From the profile's vendor details (the current vendor) to the vendor list; returns its laid-out list. */
    private static RecyclerView vendors(Activity activity) throws Exception {
        // These two vendors have a pin of 0 and a contact of 0; the list later holds only 2 rows,
        // so such vendors are left out of it.
        send("POST", "vendors/createVendor", "name=No+Pin&contact=9840000001&vendorid=200300&pin=0&loginid=nopin@example.com");
        send("POST", "vendors/createVendor", "name=No+Contact&contact=0&vendorid=200301&pin=1111&loginid=nocontact@example.com");
        // button17 shows the current vendor's name and pin, and button21 opens the list of
        // vendors.
        click(activity, R.id.button17);
        waitFor("the vendor's details", () -> "Aqua Fresh Water".equals(text(activity, R.id.textView69)));
        assertEquals("4321", text(activity, R.id.textView73));
        click(activity, R.id.button21);
        waitFor("the vendors", () -> activity.findViewById(R.id.progressBar20).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.list);
    }

    private static ImageButton choose(RecyclerView list, int position) {
        // Works only for rows that are laid out; for any other position the holder is null.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.button14);
    }

    @Test
    public void choosingAVendorWithItsPinMovesTheCustomerAndHomeUsesIt() throws Exception {
        CustomerNavigation activity = profile("asha@example.com", "asha1234");
        RecyclerView list = vendors(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the customer's current vendor and shows the check mark.
        assertEquals(R.drawable.ic_check_circle_black_24dp, shadowOf(choose(list, 0).getDrawable()).getCreatedFromResId());
        assertEquals("Blue Drop Supplies", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textView77)).getText().toString());

        choose(list, 1).performClick();
        confirm();
        // After confirming, the chosen vendor's pin must be entered; the right pin moves the
        // customer to vendor 200248 and updates both vendors' customerids.
        enter("8765");
        waitFor("the new vendor's details", () -> activity.findViewById(R.id.textView69) != null
                && "Blue Drop Supplies".equals(text(activity, R.id.textView69)));
        assertEquals(200248, row("customers/readCustomer/asha@example.com").getInt("vendorid"));
        assertEquals("[100257]", row("vendors/readVendorById/200131").getJSONArray("customerids").toString());
        assertEquals("[100112]", row("vendors/readVendorById/200248").getJSONArray("customerids").toString());

        ((BottomNavigationView) activity.findViewById(R.id.nav_view_2)).setSelectedItemId(R.id.navigation_customer_home);
        shadowOf(Looper.getMainLooper()).idle();
        // The home tab then fetches the new vendor, so its marker moves to that vendor's position.
        GoogleMap home = map(activity);
        waitFor("the new vendor on the home map", () -> !home.getMarkers().isEmpty()
                && new LatLng(13.0418, 80.2341).equals(home.getMarkers().get(0).getPosition()));
    }

    @Test
    public void rowsScrolledIntoViewShowNoCheckMarkOfAnotherVendor() throws Exception {
        // Twenty more vendors, each with pin 1234 and a ten-digit contact: for i = 0 the contact
        // is "98400001" + 10 = 9840000110.
        for (int i = 0; i < 20; i++)
            send("POST", "vendors/createVendor", "name=Vendor+" + i + "&contact=98400001" + (10 + i)
                    + "&vendorid=" + (200400 + i) + "&pin=1234&loginid=vendor" + i + "@example.com");
        CustomerNavigation activity = profile("asha@example.com", "asha1234");
        RecyclerView list = vendors(activity);
        assertEquals(R.drawable.ic_check_circle_black_24dp, shadowOf(choose(list, 0).getDrawable()).getCreatedFromResId());
        // Sixty scrolls of 40 px move the list 2400 px down, far enough that row 0 leaves the
        // screen and its view holders are reused for other rows.
        for (int step = 0; step < 60; step++) list.scrollBy(0, 40); // rows leave at the top and come back recycled below
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(list.findViewHolderForAdapterPosition(0)); // the customer's vendor is out of view
        // No visible recycled row may keep the check mark, so binding must reset the button's
        // drawable for every vendor.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageButton button = list.getChildAt(i).findViewById(R.id.button14);
            assertNotEquals(R.drawable.ic_check_circle_black_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void wrongPinSaysIncorrectPinAndKeepsTheVendor() throws Exception {
        CustomerNavigation activity = profile("asha@example.com", "asha1234");
        RecyclerView list = vendors(activity);
        choose(list, 1).performClick();
        confirm();
        enter("1111");
        // A wrong pin gives the incorrect-pin toast and the vendor stays the same.
        waitForToast(string(R.string.incorrect_pin));
        int toasts = ShadowToast.shownToastCount();
        choose(list, 1).performClick();
        confirm();
        enter("123456789012"); // too long for a number
        // The twelve-digit pin gets exactly one more toast, with the same incorrect-pin message,
        // and no crash.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(string(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(200131, row("customers/readCustomer/asha@example.com").getInt("vendorid"));
        // The customer stays with vendor 200131, and vendor 200248's customerids stays empty.
        assertEquals("[]", row("vendors/readVendorById/200248").getJSONArray("customerids").toString());
    }
}
