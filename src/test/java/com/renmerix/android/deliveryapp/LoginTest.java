/*
 * Drives the app's start screen, e-mail and Google log-in, the policy pages, About and sign-out
 * under Robolectric, checking which activity each step starts, the toasts shown and the saved
 * session. The static helpers chain screens: start launches MainActivity, and next or open launch
 * the activity that the previous one asked for with its own Intent. Because next consumes that
 * Intent, it is called once per started activity and in order. The session is read through
 * SessionStore on the application, so a session saved by one log-in carries into later starts
 * until clearSession or sign-out. ForgotPasswordTest reuses next and start.
 */
package com.renmerix.android.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.renmerix.android.deliveryapp.CommonScreens.AboutFragment;
import com.renmerix.android.deliveryapp.CommonScreens.LoginWithGoogle;
import com.renmerix.android.deliveryapp.CommonScreens.LoginWithMail;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.CommonScreens.PrivacyPolicy;
import com.renmerix.android.deliveryapp.CommonScreens.TermsAndCondition;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerNavigation;
import com.renmerix.android.deliveryapp.VendorScreens.VendorNavigation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.maps.SessionStore;
import models.Customer;
import models.LanguageSettings;
import models.Vendor;

/** Issue 8: the start, log-in by e-mail and Google, the policy pages, About and sign-out. */
public class LoginTest extends AppTest {
    /** Starts the activity the given one asked for, with the Intent it gave. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so it is taken once.
        // Its class name must match expected before the activity is launched with that same
        // Intent, extras included.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Like next, but for an Intent already in hand, such as the one login returns.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    static LanguageSettings session() {
        // Reads the session as persisted through SessionStore on the application, so it reflects
        // what the activities saved.
        return new SessionStore(RuntimeEnvironment.getApplication()).loadSession();
    }

    static MainActivity start() {
        // Launches MainActivity with no Intent, as a cold start would.
        return launch(MainActivity.class, null);
    }

    @Test
    public void languageButtonSwitchesToTamilAndKeepsIt() {
        MainActivity activity = start();
        waitFor("the log-in choices", () -> activity.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        // textView toggles the language: the first press stores Tamil in the session and restarts
        // MainActivity, whose locale then reads ta, and the second press on the restarted screen
        // stores English again.
        click(activity, R.id.textView);
        assertEquals(string(R.string.language_tamil), session().getLanguage());
        MainActivity restarted = next(activity, MainActivity.class);
        assertEquals("ta", restarted.getResources().getConfiguration().locale.getLanguage());
        click(restarted, R.id.textView);
        assertEquals(string(R.string.language_english), session().getLanguage());
    }

    @Test
    public void savedSessionLogsStraightBackIn() {
        login("asha@example.com", "asha1234", false);
        // The session saved by login lets a fresh MainActivity go straight to CustomerNavigation
        // without the log-in screens; the customer id shows that the saved account was reloaded.
        Customer customer = (Customer) waitForStart(start(), CustomerNavigation.class).getSerializableExtra("LoggedCustomer");
        assertEquals(100112, customer.getCustomerId());

        // The vendor log-in replaces the customer session, so the next start lands on
        // VendorNavigation instead.
        login("bluedrop@example.com", "vendor5678", true);
        Vendor vendor = (Vendor) waitForStart(start(), VendorNavigation.class).getSerializableExtra("LoggedVendor");
        assertEquals(200248, vendor.getVendorId());
    }

    static Intent waitForStart(Activity activity, Class<?> expected) {
        // Peeks first so the wait does not consume the Intent, then takes it and returns it so
        // callers can read its extras.
        waitFor("log-in", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void unreachableServerShowsRetryAndRetryTriesAgain() throws Exception {
        login("asha@example.com", "asha1234", false);
        // The stub server is stopped through reflection and its stubserver system property removed
        // before MainActivity starts, so that start must show layout3 with the retry button
        // button9.
        server().getClass().getMethod("stop").invoke(server());
        System.getProperties().remove("stubserver");
        MainActivity activity = start();
        waitFor("the retry layout", () -> activity.findViewById(R.id.layout3).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button9).getVisibility());

        // server() is called again before the retry press, and the retry must then reach
        // CustomerNavigation with the session saved by the first login.
        server();
        click(activity, R.id.button9);
        waitForStart(activity, CustomerNavigation.class);
    }

    @Test
    public void mailLogInAsCustomerAndAsVendor() {
        Intent customer = login("asha@example.com", "asha1234", false);
        assertEquals(CustomerNavigation.class.getName(), customer.getComponent().getClassName());
        assertEquals("asha@example.com", ((Customer) customer.getSerializableExtra("LoggedCustomer")).getLoginId());
        // The logged_in toast comes from the customer log-in just above; the vendor log-in below
        // replaces the session, which then holds logged, the vendor's id and type Vendor.
        assertEquals(string(R.string.logged_in), ShadowToast.getTextOfLatestToast());
        assertEquals("Customer", session().getUserType());

        Intent vendor = login("aquafresh@example.com", "vendor1234", true);
        assertEquals(VendorNavigation.class.getName(), vendor.getComponent().getClassName());
        assertEquals(200131, ((Vendor) vendor.getSerializableExtra("LoggedVendor")).getVendorId());
        assertEquals("logged", session().getLoginStatus());
        assertEquals("aquafresh@example.com", session().getLoginId());
        assertEquals("Vendor", session().getUserType());
    }

    /** LoginWithMail as MainActivity's e-mail button opens it, with the fields filled in and log-in pressed. */
    static LoginWithMail tryMail(String loginId, String password, boolean vendor) {
        MainActivity main = start();
        waitFor("the log-in choices", () -> main.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        click(main, R.id.button3);
        LoginWithMail activity = next(main, LoginWithMail.class);
        // button16 selects the vendor side before the fields are filled.
        if (vendor) click(activity, R.id.button16);
        ((EditText) activity.findViewById(R.id.editText5)).setText(loginId);
        ((EditText) activity.findViewById(R.id.editText6)).setText(password);
        click(activity, R.id.button5);
        return activity;
    }

    @Test
    public void mailLogInRefusesWrongPasswordUnknownUserAndEmptyField() {
        LoginWithMail activity = tryMail("asha@example.com", "wrong", false);
        // Each tryMail starts a fresh MainActivity, so the three attempts are independent; the
        // wrong-password and unknown-user answers arrive later, hence waitForToast.
        waitForToast(string(R.string.wrong_password));
        activity = tryMail("nobody@example.com", "vendor1234", true);
        waitForToast(string(R.string.user_does_not_exist));
        activity = tryMail("aquafresh@example.com", "", true);
        // The empty password is checked without any wait: the toast is already the latest, the
        // progress bar is gone, no screen is started and no session is saved.
        assertEquals(string(R.string.invalid_credentials), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("nil", session().getLoginStatus());
    }

    /** LoginWithGoogle as MainActivity's Google button opens it; the sign-in button pressed, answered with this account. */
    static LoginWithGoogle google(boolean vendor, String email, String name) {
        // Builds a default id token from the name, e.g. token-Ravi for Ravi, so every account
        // passed here has one.
        return google(vendor, email, name, "token-" + name);
    }

    /** The same, with the account's id token given (null: none). */
    static LoginWithGoogle google(boolean vendor, String email, String name, String idToken) {
        MainActivity main = start();
        waitFor("the log-in choices", () -> main.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        click(main, R.id.button2);
        LoginWithGoogle activity = next(main, LoginWithGoogle.class);
        if (vendor) click(activity, R.id.button16);
        click(activity, R.id.button5);
        // The sign-in button starts GoogleSignIn's sign-in Intent, and the test answers it itself
        // through receiveResult instead of an account picker.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        Intent answer = new Intent();
        if (email != null) answer.putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name);
        if (idToken != null) answer.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
        // A null email sends RESULT_CANCELED with no extras; otherwise RESULT_OK carries the
        // email, the display name and, unless it is null, the id token.
        shadowOf(activity).receiveResult(signIn, email != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        return activity;
    }

    @Test
    public void googleLogInOfAKnownCustomer() {
        Intent intent = waitForStart(google(false, "ravi@example.com", "Ravi"), CustomerNavigation.class);
        assertEquals(100257, ((Customer) intent.getSerializableExtra("LoggedCustomer")).getCustomerId());
        assertEquals("ravi@example.com", session().getLoginId());
    }

    @Test
    public void googleSignsUpAnUnknownCustomer() throws Exception {
        Intent customer = waitForStart(google(false, "kavya@example.com", "Kavya"), CustomerNavigation.class);
        assertEquals("Kavya", ((Customer) customer.getSerializableExtra("LoggedCustomer")).getName());
        assertEquals("google", get("customers/readCustomer/kavya@example.com").getJSONObject(0).getString("logintype"));
    }

    @Test
    public void googleSignsUpAnUnknownVendor() throws Exception {
        Intent vendor = waitForStart(google(true, "arun@example.com", "Arun"), VendorNavigation.class);
        assertEquals("Arun", ((Vendor) vendor.getSerializableExtra("LoggedVendor")).getName());
        // A length of exactly 1 shows that the sign-up stored one vendor record for the e-mail.
        assertEquals(1, get("vendors/readVendor/arun@example.com").length());
        assertEquals("Vendor", session().getUserType());
    }

    @Test
    public void googleSignInWithoutAnAccountChangesNothing() throws Exception {
        LoginWithGoogle activity = google(false, null, null);
        // Idles the main looper so that any work queued by the cancelled result has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("nil", session().getLoginStatus());
        assertEquals(string(R.string.invalid_credentials), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // An account whose credential the auth backend refuses (it has no id token) ends the same way.
        ShadowToast.reset();
        LoginWithGoogle refused = google(false, "kavya@example.com", "Kavya", null);
        waitForToast(string(R.string.invalid_credentials));
        assertEquals(View.GONE, refused.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(refused).getNextStartedActivity());
        // A length of 0 shows that the refused credential created no customer record.
        assertEquals(0, get("customers/readCustomer/kavya@example.com").length());
    }

    @Test
    public void googleSignUpFindsANewIdWhateverTheLastOne() throws Exception {
        // No customer and no vendor yet
        for (String id : new String[]{"100112", "100257", "100364"}) send("DELETE", "customers/deleteCustomer/" + id, "");
        for (String id : new String[]{"200131", "200248"}) send("DELETE", "vendors/deleteVendor/" + id, "");
        waitForStart(google(false, "kavya@example.com", "Kavya"), CustomerNavigation.class);
        int customerId = get("customers/readCustomer/kavya@example.com").getJSONObject(0).getInt("customerid");
        // With no records the new id must lie in 110 to 199; the message argument prints the
        // actual id when the check fails.
        assertTrue(customerId + "", customerId >= 110 && customerId <= 199);
        // The session is cleared between sign-ups; otherwise the next start would log straight
        // back in as Kavya.
        new SessionStore(RuntimeEnvironment.getApplication()).clearSession();
        waitForStart(google(true, "arun@example.com", "Arun"), VendorNavigation.class);
        int vendorId = get("vendors/readVendor/arun@example.com").getJSONObject(0).getInt("vendorid");
        assertTrue(vendorId + "", vendorId >= 110 && vendorId <= 199);
        new SessionStore(RuntimeEnvironment.getApplication()).clearSession();

        // A last id longer than four digits and two random ones: the new id still comes after it
        send("POST", "customers/createCustomer", "customerid=1000012&loginid=last@example.com&name=Last");
        waitForStart(google(false, "mala@example.com", "Mala"), CustomerNavigation.class);
        customerId = get("customers/readCustomer/mala@example.com").getJSONObject(0).getInt("customerid");
        // With 1000012 as the last customer id, the new one must lie in 1000110 to 1000199, after
        // it, just as 110 to 199 was accepted when there were none.
        assertTrue(customerId + "", customerId >= 1000110 && customerId <= 1000199);
    }

    @Test
    public void logInGoesOnOnceTheLocationPermissionIsGranted() {
        // Location is denied before each start and then granted on the activity that is waiting,
        // which must then carry on to the navigation screen.
        denyLocation();
        LoginWithGoogle google = google(false, "ravi@example.com", "Ravi");
        grantLocation(google);
        waitForStart(google, CustomerNavigation.class);
        // Clears Ravi's session so that the vendor log-in below starts from the log-in screens.
        new SessionStore(RuntimeEnvironment.getApplication()).clearSession();

        denyLocation();
        LoginWithMail mail = tryMail("bluedrop@example.com", "vendor5678", true);
        grantLocation(mail);
        waitForStart(mail, VendorNavigation.class);

        // The session saved just now logs straight back in from the start
        denyLocation();
        MainActivity main = start();
        grantLocation(main);
        waitForStart(main, VendorNavigation.class);
    }

    static void assertPage(Activity activity, int path) {
        WebView web = activity.findViewById(R.id.webView);
        // The WebView must have loaded the server's URL followed by the page's path string, e.g.
        // serverUrl() plus privacy_policy_url.
        assertEquals(serverUrl() + string(path), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void privacyPolicyFromLoginWithGoogle() {
        MainActivity main = start();
        waitFor("the log-in choices", () -> main.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        click(main, R.id.button2);
        LoginWithGoogle activity = next(main, LoginWithGoogle.class);
        click(activity, R.id.privacyPolicy);
        assertPage(next(activity, PrivacyPolicy.class), R.string.privacy_policy_url);
    }

    /** Opens About from the settings that the home screen's settings button shows; its links open the two pages; back. */
    static void about(FragmentActivity activity, String settingsTag) {
        waitFor("the home screen", () -> activity.findViewById(R.id.settings) != null);
        click(activity, R.id.settings);
        click(activity, R.id.moreInformation);
        // About is looked for in fragment_container_1 for VendorSettings and in
        // fragment_container_2 otherwise, so the tag decides where to look.
        Fragment about = activity.getSupportFragmentManager().findFragmentById(
                settingsTag.equals("VendorSettings") ? R.id.fragment_container_1 : R.id.fragment_container_2);
        assertTrue(about instanceof AboutFragment);
        // The links are clicked through AboutFragment's own view, and each click is followed by
        // next, which takes the Intent that click started.
        about.getView().findViewById(R.id.privacyPolicy).performClick();
        assertPage(next(activity, PrivacyPolicy.class), R.string.privacy_policy_url);
        about.getView().findViewById(R.id.termsAndConditions).performClick();
        assertPage(next(activity, TermsAndCondition.class), R.string.terms_and_condition_url);
        about.getView().findViewById(R.id.backButtonLayout).performClick();
        // Idling the main looper lets the back press finish its work before the settings fragment
        // is found by its tag and checked for visibility.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(settingsTag).isVisible());
    }

    @Test
    public void aboutFromCustomerSettings() {
        about(open(CustomerNavigation.class, login("meena@example.com", "meena1234", false)), "CustomerSettings");
    }

    @Test
    public void aboutFromVendorSettings() {
        about(open(VendorNavigation.class, login("aquafresh@example.com", "vendor1234", true)), "VendorSettings");
    }

    /** Back on the navigation screen, confirmed: session cleared, MainActivity fresh with the log-in choices. */
    static void signOut(Activity navigation) {
        // Back on the navigation screen must be confirmed; after confirm, the Intent must carry
        // FLAG_ACTIVITY_CLEAR_TASK, tested as a bit of the flags, and the session must read nil.
        navigation.onBackPressed();
        confirm();
        Intent intent = shadowOf(navigation).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("nil", session().getLoginStatus());
        // With the session nil, the MainActivity opened from that Intent shows the log-in choices
        // instead of logging back in.
        MainActivity main = open(MainActivity.class, intent);
        waitFor("the log-in choices", () -> main.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signOutFromCustomerNavigation() {
        signOut(open(CustomerNavigation.class, login("meena@example.com", "meena1234", false)));
    }

    @Test
    public void signOutFromVendorNavigation() {
        signOut(open(VendorNavigation.class, login("bluedrop@example.com", "vendor5678", true)));
    }
}
