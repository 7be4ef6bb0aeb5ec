/*
 * Base for the app's Robolectric tests. It keeps one stub HTTP server per JVM, records the screens
 * each test launches, and offers helpers that click, type and press dialog buttons, then run the
 * main looper until Volley's answers arrive. Each test runs between resetServer, which clears
 * server data and grants location, and closeScreens, which closes launched screens and quits all
 * Volley dispatcher threads. Tests can also read and write the server directly over HTTP to set up
 * or check data.
 */
package com.renmerix.android.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.renmerix.android.deliveryapp.CommonScreens.LoginWithMail;

import stubserver.StubServer;

/** Shared set-up of the app's tests: the stand-in server on the port server_url names, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the static helpers can reach it. closeScreens empties it after every test, and
     * close leaves its entry in place.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /** One server for the whole test JVM, kept where every Robolectric sandbox finds it. */
    protected static Object server() {
        // System properties are JVM-wide, unlike static fields, which each sandbox's class loader
        // copies separately.
        Object server = System.getProperties().get("stubserver");
        if (server == null) {
            try {
                // The port comes from server_url: 8080 for a URL naming port 8080, and -1 for a
                // URL with no explicit port.
                server = StubServer.start(new URL(serverUrl()).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.getProperties().put("stubserver", server);
        }
        return server;
    }

    protected static String serverUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    /** Fresh server data; location granted as a user grants it when asked. */
    @Before
    public void resetServer() throws Exception {
        // Called by reflection because the server object may come from another sandbox's class
        // loader, where a cast to StubServer would fail.
        server().getClass().getMethod("reset").invoke(server());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The user refuses the app the location permission, until granted again. */
    protected static void denyLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The screen asks for the location permission with code 1, and the user grants it. */
    protected static void grantLocation(Activity screen) {
        waitFor("the permission request", () -> shadowOf(screen).getLastRequestedPermission() != null);
        // The screen must ask with code 1, because the result below is delivered with that code.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        Intent request = shadowOf(screen).peekNextStartedActivity();
        // Robolectric may record the request as a started activity with this action. Taking it off
        // the queue keeps started() from returning it in place of the screen's own next Intent.
        if (request != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction()))
            shadowOf(screen).getNextStartedActivity(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivers the result straight to the screen, as the system would, with the permission
        // already granted so that a re-check passes.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last one-time code the stand-in server "sent" to this address or number. */
    protected static String lastCode(String to) throws Exception {
        return (String) server().getClass().getMethod("lastCode", String.class).invoke(server(), to);
    }

    /** Starts a screen with the Intent the app gives it; it is closed after the test. */
    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start, post-create, resume and visible, so its
        // views exist when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Closes one screen the test started, as leaving it for good does. */
    protected static void close(Activity screen) {
        // The controller stays in launched, so closeScreens closes it again, and the catch there
        // absorbs any failure.
        for (ActivityController<?> controller : launched)
            if (controller.get() == screen) controller.close();
    }

    /** Whether some thread runs code of this class's inner classes (a screen's polling loop). */
    protected static boolean running(Class<?> screen) {
        // Scans the stack of every live thread. A frame in, say, LoginWithMail$1 counts, while
        // frames of the screen class itself do not.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(screen.getName() + "$")) return true;
        return false;
    }

    /** The threads on which the view's text is set from now on. */
    protected static List<Thread> textThreads(TextView view) {
        // Copy-on-write, because the watcher may add from another thread while the test thread
        // iterates.
        List<Thread> threads = new CopyOnWriteArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                threads.add(Thread.currentThread());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return threads;
    }

    /** The edit button's countdown and the code dialog's resend countdown tick on the UI thread. */
    protected static void assertCountdownsTickOnUiThread(Activity edit) {
        // Both watchers are attached before any waiting, so no tick is missed while the first list
        // is awaited.
        List<Thread> editTicks = textThreads(edit.findViewById(R.id.button19));
        List<Thread> resendTicks = textThreads(((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        for (List<Thread> ticks : List.of(editTicks, resendTicks)) {
            waitFor("a countdown tick", () -> !ticks.isEmpty());
            // Every tick recorded so far must have run on the main looper's thread, not only the
            // first.
            for (Thread thread : ticks) assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }

    /** Closes the test's screens, which ends their polling, and stops the threads of Volley's queues. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : launched) {
            try {
                // Closing a screen that close() already closed, or that finished itself, throws
                // here; the catch lets the other screens still close.
                controller.close();
            } catch (RuntimeException alreadyGone) {
                // the screen finished itself
            }
        }
        launched.clear();
        // Volley's dispatchers run until quit. This quits every one in the JVM, not just those of
        // this test's queue, so none outlives the test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) ((NetworkDispatcher) thread).quit();
            else if (thread instanceof CacheDispatcher) ((CacheDispatcher) thread).quit();
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from Volley's threads), or fails. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles first, so a callback Volley has already posted runs before the condition is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition met in the last round
            // still passes.
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts: a matching toast followed by any other keeps the wait
        // going until it times out.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The dialog shown last, once it is there. */
    protected static Dialog shownDialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last. */
    protected static void pressDialog(int which) {
        shownDialog();
        pressDialogAtOnce(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog shown last, and runs nothing posted for later, before or after. */
    protected static void pressDialogAtOnce(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both AppCompat and framework alert dialogs; any other Dialog type fails the
        // cast.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(which).performClick();
        else ((android.app.AlertDialog) dialog).getButton(which).performClick();
    }

    protected static void confirm() {
        pressDialog(DialogInterface.BUTTON_POSITIVE);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with the view's resource name, such as "no view button5", rather than a
        // NullPointerException.
        if (view == null) fail("no view " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the dialog shown last (an OTP or PIN prompt) and presses its positive button. */
    protected static void enter(String text) {
        ((EditText) ((ViewGroup) shownDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        // The text went into the first child of the dialog's custom view, which must be an
        // EditText, and the positive button's handler then reads it.
        confirm();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Intent started(Activity activity) {
        // Waits, then takes the Intent off the queue, so the next call sees the Intent after it.
        waitFor("a started activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Empties the queue of started Intents, so a later started() returns only an Intent started
     * after this call.
     */
    protected static void drainStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /** The codes the Firebase Auth stand-in has texted so far, oldest first. */
    protected static List<ShadowLog.LogItem> texts() {
        // Reads Robolectric's captured log for the tag PhoneAuthProvider.
        return ShadowLog.getLogsForTag("PhoneAuthProvider");
    }

    protected static String textedCode(int index) {
        String message = texts().get(index).msg;
        // The code is the last six characters, so "... code 123456" gives "123456", and a message
        // shorter than six characters throws.
        return message.substring(message.length() - 6);
    }

    /** A form sent to the stand-in server, as another device of the app would. */
    protected static void send(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        c.setRequestMethod(method);
        // An empty form sends no body and no content type.
        if (!form.isEmpty()) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                // The form is sent exactly as given, so the caller must already have URL-encoded
                // names and values, as in "a=1&b=x%20y".
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the status completes the request, and any status but 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    protected static JSONObject row(String path) throws Exception {
        return get(path).getJSONObject(0);
    }

    /** GET on the stand-in server, as the app's own reads do. */
    protected static JSONArray get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The whole body must be a JSON array; an object or an error page throws.
            return new JSONArray(out.toString(StandardCharsets.UTF_8.name()));
        }
    }

    /** Logs in by e-mail through LoginWithMail, as MainActivity starts it; returns the Intent it starts next. */
    protected static Intent login(String loginId, String password, boolean vendor) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginWithMail.class).putExtra("EXIT", false);
        Activity activity = launch(LoginWithMail.class, start);
        // button16 is pressed only for a vendor log-in, before the fields are filled.
        if (vendor) click(activity, R.id.button16);
        ((EditText) activity.findViewById(R.id.editText5)).setText(loginId);
        ((EditText) activity.findViewById(R.id.editText6)).setText(password);
        click(activity, R.id.button5);
        // Success means the first Intent the screen starts; a failed log-in that starts nothing
        // times out.
        waitFor("log-in", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

}
