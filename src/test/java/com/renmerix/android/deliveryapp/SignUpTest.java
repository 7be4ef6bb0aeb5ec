/*
 * Drives the customer and vendor sign-up screens the way a user would, typing into fields and
 * clicking buttons, then logs in with the new account. Each screen is built from the Intent the
 * previous one started, and open checks that Intent's target class before launching it, so a wrong
 * turn fails at once. next waits only for screens that start after a server answer, while steps
 * that check input locally read the started Intent directly. Helpers such as launch, click, type,
 * waitFor, lastCode and login come from AppTest, so each test depends on the state AppTest sets
 * up.
 */
package com.renmerix.android.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renmerix.android.deliveryapp.CommonScreens.LoginWithMail;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.CommonScreens.PrivacyPolicy;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerNavigation;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerSignUp1;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerSignUp2;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerSignUp3;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerSignUp4;
import com.renmerix.android.deliveryapp.VendorScreens.VendorNavigation;
import com.renmerix.android.deliveryapp.VendorScreens.VendorSignUp1;
import com.renmerix.android.deliveryapp.VendorScreens.VendorSignUp2;
import com.renmerix.android.deliveryapp.VendorScreens.VendorSignUp3;
import com.renmerix.android.deliveryapp.VendorScreens.VendorSignUp4;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import models.Customer;
import models.Vendor;

/** Customer and vendor sign-up, from LoginWithMail's sign-up button to a working log-in (issue 9). */
public class SignUpTest extends AppTest {
    /** Builds the screen a started Intent names, with that Intent, after checking which screen it is. */
    private static Activity open(Intent intent, Class<? extends Activity> screen) {
        // The target class is asserted before launching, so a flow that starts the wrong screen
        // fails here rather than running the wrong activity with this Intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    /** The Intent the screen starts next, once its server answer is in. */
    private static Intent next(Activity activity) {
        // peekNextStartedActivity leaves the Intent queued while polling, and
        // getNextStartedActivity then removes it, so a later call on the same activity sees only
        // what it starts after this.
        waitFor("next screen after " + activity.getLocalClassName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** LoginWithMail's sign-up button, as MainActivity starts it. */
    private static Activity customerSignUp1() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginWithMail.class).putExtra("EXIT", false);
        Activity login = launch(LoginWithMail.class, start);
        click(login, R.id.button15);
        // There is no wait, so the button must start the next screen during the click; otherwise
        // the Intent is null and open fails on getComponent.
        return open(shadowOf(login).getNextStartedActivity(), CustomerSignUp1.class);
    }

    /** Steps 1 and 2: e-mail, then name; returns the code screen. */
    private static Activity toCodeScreen(Activity step1, Class<? extends Activity> step2, Class<? extends Activity> step3) {
        // Step 1 takes only the e-mail, and step 2 takes the name that the log-in check later
        // reads back from the account.
        type(step1, R.id.editText3, "new@example.com");
        click(step1, R.id.button);
        Activity details = open(next(step1), step2);
        type(details, R.id.editText, "New User");
        click(details, R.id.button);
        return open(next(details), step3);
    }

    @Test
    public void customerSignsUpAndLogsIn() throws Exception {
        Activity step1 = customerSignUp1();
        click(step1, R.id.privacyPolicy);
        // getNextStartedActivity removes the privacy-policy Intent from the queue; left there,
        // next(step1) inside toCodeScreen would return it and open would fail its class check.
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());

        Activity code = toCodeScreen(step1, CustomerSignUp2.class, CustomerSignUp3.class);
        // lastCode fetches the code sent to this address, so the test never has to know its value.
        type(code, R.id.editText3, lastCode("new@example.com"));
        click(code, R.id.button);
        // No wait is needed here, so a correct code is accepted on the screen itself, unlike the
        // password step below, which waits through next.
        Activity password = open(shadowOf(code).getNextStartedActivity(), CustomerSignUp4.class);
        type(password, R.id.editText9, "new12345");
        type(password, R.id.editText14, "new12345");
        click(password, R.id.button4);
        assertEquals(MainActivity.class.getName(), next(password).getComponent().getClassName());

        // The third argument is false here and true in the vendor test, matching the customer or
        // vendor navigation screen the test expects.
        Intent loggedIn = login("new@example.com", "new12345", false);
        assertEquals(CustomerNavigation.class.getName(), loggedIn.getComponent().getClassName());
        Customer customer = (Customer) loggedIn.getSerializableExtra("LoggedCustomer");
        assertEquals("New User", customer.getName());
        // Integer division keeps only the hundreds block, so any id from 100400 to 100499 passes,
        // for example 100412 / 100 = 1004, and the exact next id is not pinned.
        assertEquals(1004, customer.getCustomerId() / 100); // after the last added customer, 100364
    }

    @Test
    public void vendorSignsUpAndLogsIn() throws Exception {
        Activity customerStep1 = customerSignUp1();
        // Vendor sign-up is reached through a link on the customer's first sign-up screen, not
        // from LoginWithMail directly.
        click(customerStep1, R.id.textView27);
        Activity step1 = open(shadowOf(customerStep1).getNextStartedActivity(), VendorSignUp1.class);

        Activity code = toCodeScreen(step1, VendorSignUp2.class, VendorSignUp3.class);
        type(code, R.id.editText3, lastCode("new@example.com"));
        click(code, R.id.button);
        Activity password = open(shadowOf(code).getNextStartedActivity(), VendorSignUp4.class);
        type(password, R.id.editText9, "new12345");
        type(password, R.id.editText14, "new12345");
        click(password, R.id.button4);
        assertEquals(MainActivity.class.getName(), next(password).getComponent().getClassName());

        Intent loggedIn = login("new@example.com", "new12345", true);
        assertEquals(VendorNavigation.class.getName(), loggedIn.getComponent().getClassName());
        Vendor vendor = (Vendor) loggedIn.getSerializableExtra("LoggedVendor");
        assertEquals("New User", vendor.getName());
        // As with the customer id, only the block is checked, so 200300 to 200399 pass. The next
        // lines check that a new vendor gets a four-digit pin and starts with no customers.
        assertEquals(2003, vendor.getVendorId() / 100); // after the last added vendor, 200248
        assertEquals(4, String.valueOf(vendor.getPin()).length());
        assertEquals(0, vendor.getCustomerIds().length);
    }

    @Test
    public void existingOrInvalidEmailStopsSignUp() {
        Activity customer = customerSignUp1();
        type(customer, R.id.editText3, "asha@example.com");
        click(customer, R.id.button);
        // An address that is already registered is only known after the server answers, so this
        // waits for the toast.
        waitForToast(string(R.string.user_already_exist));
        type(customer, R.id.editText3, "not-an-email");
        click(customer, R.id.button);
        // The format check is read without waiting, so it runs on the screen before any request.
        assertEquals(string(R.string.enter_a_valid_email_id), ShadowToast.getTextOfLatestToast());
        // Neither rejected address may have started a screen.
        assertNull(shadowOf(customer).getNextStartedActivity());

        // Clearing recorded toasts keeps the vendor check from matching the identical toast the
        // customer screen showed above.
        ShadowToast.reset();
        Activity vendor = launch(VendorSignUp1.class, null);
        type(vendor, R.id.editText3, "bluedrop@example.com");
        click(vendor, R.id.button);
        waitForToast(string(R.string.user_already_exist));
        assertNull(shadowOf(vendor).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefusedAndResendMailsANewOne() throws Exception {
        Activity code = toCodeScreen(customerSignUp1(), CustomerSignUp2.class, CustomerSignUp3.class);
        String first = lastCode("new@example.com");
        // Chooses a code that cannot match the sent one: 54321 when the sent code is 12345, and
        // 12345 otherwise.
        type(code, R.id.editText3, first.equals("12345") ? "54321" : "12345");
        click(code, R.id.button);
        // The wrong code is refused on the screen without a server round trip, so the toast is
        // read at once.
        assertEquals(string(R.string.incorrect_otp), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(code).getNextStartedActivity());

        // button1 asks for a new code. The following lastCode call then reads the newest code,
        // which is the only one this screen accepts.
        click(code, R.id.button1);
        waitForToast(string(R.string.otp_sent_to_mail));
        type(code, R.id.editText3, lastCode("new@example.com"));
        click(code, R.id.button);
        assertEquals(CustomerSignUp4.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
    }
}
