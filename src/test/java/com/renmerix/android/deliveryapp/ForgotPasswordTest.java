/*
 * Walks the forgotten-password screens under Robolectric: lookUp opens ForgotPassword1 from the
 * start screen and submits an id, and codeMailed waits for the code screen. The tests then enter
 * the code that lastCode reads back, and setPassword finishes on ForgotPassword4. Each step hands
 * its activity to next, which takes the Intent that activity started, so the steps must run in
 * this order and each started screen is taken once. The tests finally check the stored password,
 * the log-in result, or the toast and that no screen followed.
 */
package com.renmerix.android.deliveryapp;

import static com.renmerix.android.deliveryapp.LoginTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.renmerix.android.deliveryapp.CommonScreens.ForgotPassword1;
import com.renmerix.android.deliveryapp.CommonScreens.ForgotPassword2;
import com.renmerix.android.deliveryapp.CommonScreens.ForgotPassword3;
import com.renmerix.android.deliveryapp.CommonScreens.ForgotPassword4;
import com.renmerix.android.deliveryapp.CommonScreens.LoginWithMail;
import com.renmerix.android.deliveryapp.CommonScreens.MainActivity;
import com.renmerix.android.deliveryapp.CustomerScreens.CustomerNavigation;
import com.renmerix.android.deliveryapp.VendorScreens.VendorNavigation;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the forgotten password, from LoginWithMail's link through ForgotPassword1 to 4, then log-in. */
public class ForgotPasswordTest extends AppTest {
    /** ForgotPassword1 as LoginWithMail's link opens it (LoginWithMail from MainActivity), the id looked up. */
    static ForgotPassword1 lookUp(String loginId, boolean vendor) {
        MainActivity main = LoginTest.start();
        waitFor("the log-in choices", () -> main.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        click(main, R.id.button3);
        LoginWithMail login = next(main, LoginWithMail.class);
        click(login, R.id.textView29);
        ForgotPassword1 activity = next(login, ForgotPassword1.class);
        // button16 selects the vendor side; it is pressed before the id is typed and submitted so
        // that the lookup is made as a vendor.
        if (vendor) click(activity, R.id.button16);
        type(activity, R.id.editText5, loginId);
        click(activity, R.id.button5);
        return activity;
    }

    static ForgotPassword2 codeMailed(String loginId, boolean vendor) {
        ForgotPassword1 activity = lookUp(loginId, vendor);
        // peekNextStartedActivity leaves the Intent queued so that next can still take it; the
        // wait ends once the code screen has been started.
        waitFor("the mailed code", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity, ForgotPassword2.class);
    }

    /** ForgotPassword4: the new password twice; it returns to MainActivity. */
    static void setPassword(Activity verified, String password) {
        ForgotPassword4 activity = next(verified, ForgotPassword4.class);
        type(activity, R.id.editText9, password);
        type(activity, R.id.editText14, password);
        click(activity, R.id.button4);
        // waitForToast comes first so that next looks for the MainActivity Intent only after the
        // change has been confirmed.
        waitForToast(string(R.string.password_changed));
        next(activity, MainActivity.class);
    }

    @Test
    public void customerResetsWithTheMailedCode() throws Exception {
        ForgotPassword2 activity = codeMailed("asha@example.com", false);
        type(activity, R.id.editText3, lastCode("asha@example.com"));
        click(activity, R.id.button);
        setPassword(activity, "asha5678");
        // get returns the stored customer records as an array; the loginpass of element 0 must now
        // hold the new password.
        assertEquals("asha5678", get("customers/readCustomer/asha@example.com").getJSONObject(0).getString("loginpass"));
        assertEquals(CustomerNavigation.class.getName(), login("asha@example.com", "asha5678", false).getComponent().getClassName());
    }

    @Test
    public void vendorResetsWithATextedCode() throws Exception {
        ForgotPassword2 mailed = codeMailed("bluedrop@example.com", true);
        // textView3 on the code screen asks for the code by text message instead, so for this
        // vendor lastCode is read under the phone number rather than the e-mail.
        click(mailed, R.id.textView3);
        waitFor("the texted code", () -> shadowOf(mailed).peekNextStartedActivity() != null);
        ForgotPassword3 activity = next(mailed, ForgotPassword3.class);
        type(activity, R.id.editText3, lastCode("9840067890"));
        click(activity, R.id.button);
        setPassword(activity, "blue0000");
        assertEquals(VendorNavigation.class.getName(), login("bluedrop@example.com", "blue0000", true).getComponent().getClassName());
    }

    @Test
    public void wrongCodeSaysIncorrectOtp() throws Exception {
        ForgotPassword2 activity = codeMailed("meena@example.com", false);
        // Types a code sure to differ from the mailed one: if lastCode happens to be 12345 the
        // test types 54321, and otherwise it types 12345.
        type(activity, R.id.editText3, lastCode("meena@example.com").equals("12345") ? "54321" : "12345");
        click(activity, R.id.button);
        assertEquals(string(R.string.incorrect_otp), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null here, which shows that the wrong code kept the user
        // on ForgotPassword2.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownIdSaysUserNotFound() {
        ForgotPassword1 activity = lookUp("nobody@example.com", true);
        waitForToast(string(R.string.user_not_found));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
