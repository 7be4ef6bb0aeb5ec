/*
 * Logs in as a seeded vendor through AppTest's login, launches VendorNavigation with the resulting
 * Intent, and exercises the dashboard lists, profile, profile editing, customer list and language
 * setting. State is read back both from the screens and from the stub server's rows through get,
 * so each test checks what was saved as well as what is shown. list polls until an adapter holds
 * the expected count and, for zero rows, until the progress bar is gone, so an empty adapter shown
 * before the answer arrives is not taken as an empty result. Started screens are captured with
 * drainStarted before a click and started after it, then launched by hand from that Intent.
 */
package com.renmerix.android.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerAddress;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerDetail;
import com.renmerix.android.deliveryapp.VendorScreens.VendorNavigation;
import com.renmerix.android.deliveryapp.VendorScreens.VendorOrderDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.maps.SessionStore;
import models.Vendor;

/** Issue 14: the vendor's dashboard lists, profile, profile editing, customers and language, as a logged-in vendor. */
public class VendorAccountTest extends AppTest {

    /** Logs in as the vendor and opens VendorNavigation with the Intent log-in starts it with. */
    private static Activity vendorScreen(String loginId, String password) {
        // login is called with true, the vendor choice, and its returned Intent carries the
        // logged-in vendor the screen reads.
        return launch(VendorNavigation.class, login(loginId, password, true));
    }

    private static Activity profile(String loginId, String password) {
        Activity activity = vendorScreen(loginId, password);
        // The profile tab and the edit form below build on this navigation, so every profile test
        // starts from a fresh log-in.
        click(activity, R.id.navigation_vendor_profile);
        return activity;
    }

    /** The list's rows, once the answer has filled it (or the message says why not). */
    private static RecyclerView list(Activity activity, int rows) {
        waitFor(rows + " rows", () -> {
            RecyclerView list = activity.findViewById(R.id.list);
            // For an expected count of zero, a matching adapter alone is not enough, because the
            // list is also empty before the answer; progressBar20 being gone marks that the answer
            // was handled.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                    && (rows > 0 || activity.findViewById(R.id.progressBar20).getVisibility() == View.GONE);
        });
        // Runs the main looper for 100 ms of pending work so rows are laid out;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.list);
    }

    private static View row(Activity activity, int rows, int position) {
        // position is zero-based, so row(activity, 2, 1) is the second of two rows.
        return list(activity, rows).findViewHolderForAdapterPosition(position).itemView;
    }

    private static JSONObject vendorRow(String loginId) throws Exception {
        // The read endpoint answers with an array, and the vendor's row is its first element.
        return get("vendors/readVendor/" + loginId).getJSONObject(0);
    }

    // 1. Dashboard

    @Test
    public void dashboardListsShowTheVendorsDeliveriesOrSayNone() {
        Activity activity = vendorScreen("aquafresh@example.com", "vendor1234");
        click(activity, R.id.navigation_vendor_dashboard);

        click(activity, R.id.button23);
        assertEquals(string(R.string.all_orders), text(activity, R.id.textView54));
        RecyclerView before = list(activity, 2);
        click(activity, R.id.refreshButtonLayout);
        // Refreshing replaces the RecyclerView instance, so the wait compares identity to know the
        // old list is gone before counting again.
        waitFor("a fresh list", () -> activity.findViewById(R.id.list) != before);
        list(activity, 2);
        click(activity, R.id.backButtonLayout);

        click(activity, R.id.button24);
        // The delivered list holds one order, and its status cell shows the delivered text.
        assertEquals(string(R.string.delivered), ((TextView) row(activity, 1, 0).findViewById(R.id.textView76)).getText().toString());
        click(activity, R.id.backButtonLayout);

        click(activity, R.id.button26);
        assertEquals(string(R.string.pending_orders), text(activity, R.id.textView54));
        list(activity, 1);
        click(activity, R.id.backButtonLayout);

        click(activity, R.id.button25);
        // An empty list waits through the progress-bar condition in list before the no-orders
        // message is read.
        list(activity, 0);
        assertEquals(string(R.string.no_orders), text(activity, R.id.textView53));
        click(activity, R.id.backButtonLayout);
        // Back returns from a list to the dashboard's buttons.
        assertTrue(activity.findViewById(R.id.button23).isShown());
    }

    @Test
    public void orderRowOpensItsDetailWithCustomerAddressAndDetails() {
        Activity activity = vendorScreen("aquafresh@example.com", "vendor1234");
        click(activity, R.id.navigation_vendor_dashboard);
        click(activity, R.id.button23);
        // Cleared before the click, so started below returns the Intent this row opens and not an
        // earlier one.
        drainStarted(activity);
        row(activity, 2, 1).findViewById(R.id.card_view).performClick();

        Activity detail = launch(VendorOrderDetail.class, started(activity));
        // The detail screen shows the order's fields in the order the asserts read them: order id,
        // vendor id, quantity and status.
        assertEquals("100112", text(detail, R.id.textView2));
        assertEquals("200131", text(detail, R.id.textView4));
        assertEquals("1", text(detail, R.id.textView5));
        assertEquals(string(R.string.pending), text(detail, R.id.textView6));
        waitFor("the static map", () -> detail.findViewById(R.id.progressBar19).getVisibility() == View.GONE);

        click(detail, R.id.imageView17);
        Activity address = launch(CustomerAddress.class, started(detail));
        waitFor("the customer's address", () -> "Near the park".equals(text(address, R.id.textView8)));

        // The detail activity stays usable after the address screen is launched from it, so it can
        // start the customer screen next.
        click(detail, R.id.showCustomerDetailsLayout);
        Activity customer = launch(CustomerDetail.class, started(detail));
        waitFor("the customer's details", () -> "Asha Kumar".equals(text(customer, R.id.textView3)));
    }

    // 2. Profile

    @Test
    public void profileShowsTheVendorAndItsSwitchSetsAvailability() throws Exception {
        Activity activity = profile("aquafresh@example.com", "vendor1234");
        assertEquals("Aqua Fresh Water", text(activity, R.id.textView15));
        assertEquals("aquafresh@example.com", text(activity, R.id.textView17));
        assertEquals("8 Mount Road, Chennai", text(activity, R.id.textView45));
        assertEquals("9840012345", text(activity, R.id.textView19));
        assertEquals("4321", text(activity, R.id.textView21));
        assertEquals("200131", text(activity, R.id.textView26));

        Switch available = activity.findViewById(R.id.switch2);
        assertTrue(available.isChecked());
        available.performClick();
        waitForToast(string(R.string.status_updated));
        // The change must show in both the single-vendor read and the all-vendors list.
        assertFalse(vendorRow("aquafresh@example.com").getBoolean("available"));
        assertFalse(get("vendors/getAllVendors/").getJSONObject(0).getBoolean("available"));
    }

    @Test
    public void aFailedAvailabilityChangeSetsTheSwitchBack() throws Exception {
        Activity activity = profile("aquafresh@example.com", "vendor1234");
        Switch available = activity.findViewById(R.id.switch2);
        // Stopping the stub server by reflection and removing the stubserver property make the
        // availability request fail.
        server().getClass().getMethod("stop").invoke(server());
        System.getProperties().remove("stubserver");
        available.performClick();
        waitForToast(string(R.string.could_not_update_vendor_status));
        // On failure, the switch goes back to checked and the Vendor in the screen's Intent stays
        // available.
        assertTrue(available.isChecked());
        assertTrue(((Vendor) activity.getIntent().getSerializableExtra("LoggedVendor")).isAvailable());
    }

    @Test
    public void anAvailabilityAnswerAfterTheScreenIsGoneStillUpdatesTheVendor() {
        Activity activity = profile("aquafresh@example.com", "vendor1234");
        ((Switch) activity.findViewById(R.id.switch2)).performClick();
        // The screen is closed before the answer arrives, yet the Vendor object in its Intent must
        // still be updated by the answer.
        close(activity);
        waitFor("the vendor saved as unavailable",
                () -> !((Vendor) activity.getIntent().getSerializableExtra("LoggedVendor")).isAvailable());
    }

    @Test
    public void signOutConfirmsClearsTheSessionAndOpensMainActivity() {
        Activity activity = profile("aquafresh@example.com", "vendor1234");
        drainStarted(activity);
        click(activity, R.id.button12);
        confirm();
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
        // Signing out leaves "nil" as the stored login status.
        assertEquals("nil", new SessionStore(RuntimeEnvironment.getApplication()).loadSession().getLoginStatus());
    }

    // 3. Editing the profile

    private static Activity edit(String loginId, String password) {
        Activity activity = profile(loginId, password);
        // button6 opens the edit form in place of the profile.
        click(activity, R.id.button6);
        return activity;
    }

    @Test
    public void editChangesNameAddressAndPassword() throws Exception {
        Activity activity = edit("aquafresh@example.com", "vendor1234");
        // The edit form is pre-filled with the stored contact.
        assertEquals("9840012345", text(activity, R.id.editText22));
        type(activity, R.id.editText21, "Aqua Fresh");
        type(activity, R.id.editText23, "9 Mount Road, Chennai");
        // editText24 takes the current password, which is required before any change is saved;
        // editText25 and editText26 take the new password twice.
        type(activity, R.id.editText24, "vendor1234");
        type(activity, R.id.editText25, "newpass99");
        type(activity, R.id.editText26, "newpass99");
        click(activity, R.id.button19);
        waitForToast(string(R.string.profile_updated));

        JSONObject row = vendorRow("aquafresh@example.com");
        assertEquals("Aqua Fresh", row.getString("name"));
        assertEquals("9 Mount Road, Chennai", row.getString("address"));
        assertEquals("newpass99", row.getString("loginpass"));
        // After saving, the profile view comes back in place of the form, so the test waits for
        // its name field before reading it.
        waitFor("the profile", () -> activity.findViewById(R.id.textView15) != null);
        assertEquals("Aqua Fresh", text(activity, R.id.textView15));
    }

    @Test
    public void wrongOldPasswordChangesNothing() throws Exception {
        Activity activity = edit("aquafresh@example.com", "vendor1234");
        type(activity, R.id.editText21, "Aqua Fresh");
        type(activity, R.id.editText24, "wrong");
        click(activity, R.id.button19);
        waitForToast(string(R.string.incorrect_password));

        int toasts = ShadowToast.shownToastCount();
        // The delete button with the same wrong password must add exactly one toast,
        // incorrect_password, and leave the stored name unchanged.
        click(activity, R.id.button20);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(string(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        assertEquals("Aqua Fresh Water", vendorRow("aquafresh@example.com").getString("name"));
    }

    @Test
    public void newContactIsConfirmedByTheTextedCode() throws Exception {
        Activity activity = edit("aquafresh@example.com", "vendor1234");
        type(activity, R.id.editText22, "9840099999");
        type(activity, R.id.editText24, "vendor1234");
        click(activity, R.id.button19);
        // A changed contact is not saved until the texted code is entered.
        waitFor("the texted code", () -> texts().size() == 1);
        assertCountdownsTickOnUiThread(activity);
        // The code is texted to the ten-digit number with +91 in front.
        assertTrue(texts().get(0).msg.contains("+919840099999"));
        enter(textedCode(0));
        waitForToast(string(R.string.profile_updated));
        // Only after the code matches is the contact stored as a number.
        assertEquals(9840099999L, vendorRow("aquafresh@example.com").getLong("contact"));
    }

    @Test
    public void aContactThatIsNoPhoneNumberSaysTheCodeCouldNotBeSent() throws Exception {
        Activity activity = edit("aquafresh@example.com", "vendor1234");
        // Ten digits with a leading zero pass the form's check but cannot be texted, so no code is
        // recorded and the stored contact is unchanged.
        type(activity, R.id.editText22, "0123456789");
        type(activity, R.id.editText24, "vendor1234");
        click(activity, R.id.button19);
        waitForToast(string(R.string.could_not_send_otp_message));
        // The progress bar shown while sending must be hidden again after the failure.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar6).getVisibility());
        assertTrue(texts().isEmpty());
        assertEquals(9840012345L, vendorRow("aquafresh@example.com").getLong("contact"));
    }

    @Test
    public void aContactThatIsNoNumberSaysEnterAValidContact() throws Exception {
        Activity activity = edit("aquafresh@example.com", "vendor1234");
        // Spaces and a plus sign make the field fail the contact check before any code is sent.
        type(activity, R.id.editText22, "+91 98400 99999");
        type(activity, R.id.editText24, "vendor1234");
        click(activity, R.id.button19);
        waitForToast(string(R.string.enter_a_valid_contact));

        // A vendor without a contact, changing the password while the field shows "not available"
        send("PUT", "vendors/updateVendor/bluedrop@example.com", "contact=0");
        Activity bluedrop = edit("bluedrop@example.com", "vendor5678");
        assertEquals(string(R.string.not_available), text(bluedrop, R.id.editText22));
        type(bluedrop, R.id.editText24, "vendor5678");
        type(bluedrop, R.id.editText25, "newpass99");
        type(bluedrop, R.id.editText26, "newpass99");
        int toasts = ShadowToast.shownToastCount();
        click(bluedrop, R.id.button19);
        // Exactly one toast, and the password stays unchanged, so the not-available text also
        // fails the contact check and blocks a password-only change.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(string(R.string.enter_a_valid_contact), ShadowToast.getTextOfLatestToast());
        assertEquals("vendor5678", vendorRow("bluedrop@example.com").getString("loginpass"));
    }

    @Test
    public void wrongCodeSaysIncorrectOtpAndResendTextsANewCode() throws Exception {
        Activity activity = edit("aquafresh@example.com", "vendor1234");
        type(activity, R.id.editText22, "9840099999");
        type(activity, R.id.editText24, "vendor1234");
        click(activity, R.id.button19);
        waitFor("the texted code", () -> texts().size() == 1);
        // Picks a code that cannot match the texted one: 111111 when the texted code is 000000,
        // and 000000 otherwise.
        String wrong = textedCode(0).equals("000000") ? "111111" : "000000";
        enter(wrong);
        waitForToast(string(R.string.incorrect_otp));
        // A wrong code leaves the old contact stored.
        assertEquals(9840012345L, vendorRow("aquafresh@example.com").getLong("contact"));

        // The edit button turns into "resend" once its countdown has run out.
        long deadline = System.currentTimeMillis() + 70000;
        // The countdown runs on real time, so the loop idles the main looper and sleeps in 100 ms
        // steps, up to 70 seconds, after which the assert below fails instead of the test hanging.
        while (!activity.findViewById(R.id.button19).isEnabled() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(activity.findViewById(R.id.button19).isEnabled());
        click(activity, R.id.button19);
        waitFor("a second texted code", () -> texts().size() == 2);
        // Only the second texted code is entered, and it must be accepted.
        enter(textedCode(1));
        waitForToast(string(R.string.profile_updated));
        assertEquals(9840099999L, vendorRow("aquafresh@example.com").getLong("contact"));
    }

    @Test
    public void blankOrInvalidFieldsGiveTheirMessages() {
        Activity activity = edit("aquafresh@example.com", "vendor1234");
        // The fields are broken one at a time and fixed before the next step, so each toast comes
        // from a single rule. The order shows the checks: blank name, then address, then missing
        // current password, then contact, then the new passwords not matching.
        type(activity, R.id.editText21, "");
        click(activity, R.id.button19);
        waitForToast(string(R.string.ensure_no_fields_are_blank));
        type(activity, R.id.editText21, "Aqua Fresh");

        // "NA" is not blank, so it reaches the address rule rather than the blank-field rule.
        type(activity, R.id.editText23, "NA");
        click(activity, R.id.button19);
        waitForToast(string(R.string.enter_a_valid_address));
        type(activity, R.id.editText23, "9 Mount Road, Chennai");

        click(activity, R.id.button19);
        waitForToast(string(R.string.enter_password));

        type(activity, R.id.editText24, "vendor1234");
        // Five digits fail the contact check.
        type(activity, R.id.editText22, "12345");
        click(activity, R.id.button19);
        waitForToast(string(R.string.enter_a_valid_contact));
        type(activity, R.id.editText22, "9840012345");

        type(activity, R.id.editText25, "newpass99");
        type(activity, R.id.editText26, "newpass98");
        click(activity, R.id.button19);
        waitForToast(string(R.string.password_not_matching));
    }

    @Test
    public void deleteChecksThePasswordConfirmsAndDeletesTheVendor() throws Exception {
        Activity activity = edit("aquafresh@example.com", "vendor1234");
        // Delete with no current password typed only prompts for it.
        click(activity, R.id.button20);
        waitForToast(string(R.string.enter_password_to_continue));

        type(activity, R.id.editText24, "vendor1234");
        drainStarted(activity);
        click(activity, R.id.button20);
        confirm();
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
        // Once the vendor is deleted, the read endpoint returns an empty array, and the session is
        // reset to "nil".
        assertEquals(0, get("vendors/readVendor/aquafresh@example.com").length());
        assertEquals("nil", new SessionStore(RuntimeEnvironment.getApplication()).loadSession().getLoginStatus());
    }

    // 4. Customers

    @Test
    public void customersListOpensDetailAndRemoves() throws Exception {
        Activity activity = profile("aquafresh@example.com", "vendor1234");
        // button5 on the profile opens the vendor's customer list, which has two rows for this
        // vendor.
        click(activity, R.id.button5);
        drainStarted(activity);
        View ravi = row(activity, 2, 1);
        assertEquals("Ravi Shankar", ((TextView) ravi.findViewById(R.id.textView77)).getText().toString());

        ravi.findViewById(R.id.card_view).performClick();
        Activity detail = launch(CustomerDetail.class, started(activity));
        waitFor("the customer's details", () -> "ravi@example.com".equals(text(detail, R.id.textView6)));

        // The same row view's remove button is still usable after the customer detail screen has
        // been launched from its card.
        ravi.findViewById(R.id.button14).performClick();
        confirm();
        waitForToast(string(R.string.customer_removed));
        assertEquals(1, list(activity, 1).getAdapter().getItemCount());
        // Removing a customer sets that customer's vendorid to 0 and drops its id from the
        // vendor's customerids.
        assertEquals(0, get("customers/readCustomer/ravi@example.com").getJSONObject(0).getInt("vendorid"));
        assertEquals("[100112]", vendorRow("aquafresh@example.com").getJSONArray("customerids").toString());
    }

    @Test
    public void twoRemovalsAtOnceRemoveTheirOwnCustomers() throws Exception {
        Activity activity = profile("aquafresh@example.com", "vendor1234");
        click(activity, R.id.button5);
        RecyclerView list = list(activity, 2);
        View asha = list.findViewHolderForAdapterPosition(0).itemView;
        View ravi = list.findViewHolderForAdapterPosition(1).itemView;
        asha.findViewById(R.id.button14).performClick();
        // Both removals are confirmed before either answer is handled, so each must still remove
        // its own row and customer.
        pressDialogAtOnce(DialogInterface.BUTTON_POSITIVE); // no answer is taken before the second removal
        ravi.findViewById(R.id.button14).performClick();
        pressDialogAtOnce(DialogInterface.BUTTON_POSITIVE);
        waitFor("both rows gone", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, get("customers/readCustomer/asha@example.com").getJSONObject(0).getInt("vendorid"));
        assertEquals(0, get("customers/readCustomer/ravi@example.com").getJSONObject(0).getInt("vendorid"));
        // After both removals, neither customer points to the vendor and the vendor's customerids
        // is empty.
        assertEquals("[]", vendorRow("aquafresh@example.com").getJSONArray("customerids").toString());
    }

    @Test
    public void customersListSaysSoWhenThereAreNone() {
        Activity activity = profile("bluedrop@example.com", "vendor5678");
        click(activity, R.id.button5);
        // This vendor has no customers, so the empty-list message is read once the progress bar is
        // gone.
        list(activity, 0);
        assertEquals(string(R.string.no_registered_customers), text(activity, R.id.textView53));
    }

    // 5. Language

    @Test
    public void choosingTamilSavesItAndRestartsInTamil() {
        Activity activity = vendorScreen("aquafresh@example.com", "vendor1234");
        // The settings button is only found after the screen has finished setting up, so the test
        // waits for it.
        waitFor("the settings button", () -> activity.findViewById(R.id.settings) != null);
        click(activity, R.id.settings);
        click(activity, R.id.languageSettings);
        // The current language is English, marked by englishSelected being visible and
        // tamilSelected hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.englishSelected).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tamilSelected).getVisibility());

        drainStarted(activity);
        click(activity, R.id.languageTamil);
        confirm();
        // Choosing Tamil and confirming saves the choice in the session and restarts the app at
        // MainActivity.
        Intent restart = started(activity);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("தமிழ்", new SessionStore(RuntimeEnvironment.getApplication()).loadSession().getLanguage());
        // Launching MainActivity from the restart Intent must load Tamil strings, checked through
        // the dashboard title.
        Activity main = launch(MainActivity.class, restart);
        assertEquals("ஆர்டர்கள்", main.getString(R.string.title_dashboard));
    }
}
