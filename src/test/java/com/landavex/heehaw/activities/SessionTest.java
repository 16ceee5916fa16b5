/*
 * Robolectric tests of the secured screens, run against a fresh BackendServer with the signed-in
 * user ana. Each test builds screens through AuthRun and waits on conditions with AppRun.waitFor.
 * The JsonObject ana is the server's record of that user, so the tests edit it to change what
 * later server replies carry. The menu and enterPin helpers turn list positions and digit strings
 * into the taps a person would make. The three tests cover reloading the user and the redirect to
 * the splash, the PIN lock asked when the app returns, and logging out from the menu.
 */
package com.landavex.heehaw.activities;

import static com.landavex.heehaw.auth.AuthRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.auth.AuthRun;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.BackendServer;
import standin.PushPlatformServer;

/** J8, J9, J11: secured screens, the PIN lock, log out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private BackendServer backend;
    /**
     * The server's record of the signed-in user. Properties added here appear in later replies, so
     * the tests change the email or the chat account through it.
     */
    private JsonObject ana;

    @Before
    public void setUp() throws Exception {
        backend = AuthRun.fresh();
        ana = AuthRun.signedIn(backend, 3);
    }

    /**
     * Reads the email from the app's data store, not from the server record, so comparing it with
     * ana shows whether the app has reloaded the user.
     */
    private String storedEmail(Activity activity) {
        return HeeHaw.getDataStore().getUser(activity).getEmail();
    }

    /**
     * Taps the left menu row at this position. getView builds a fresh row view for the click, and
     * the position is passed again as the row id. Position 5 opens the settings and position 6 the
     * log-out confirmation in these tests.
     */
    private void menu(Activity main, int item) {
        ListView menu = (ListView) main.findViewById(R.id.fragment_menu_left_listview);
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
    }

    @Test
    public void j8TheUserIsReloadedOncePerProcessAndALoggedOutUserGoesToTheSplash() throws Exception {
        Activity splash = AuthRun.build(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        AppRun.waitFor("the splash to finish", splash::isFinishing);
        // The email changes after the splash has finished but before the main screen is built.
        // Seeing the new address in main therefore proves the user was fetched again when the main
        // screen started.
        ana.addProperty("email", "new@example.com");
        Activity main = AuthRun.next(splash);
        AppRun.waitFor("the reloaded user", () -> "new@example.com".equals(storedEmail(main)));

        // A second change on the server. The next screen must keep the email it already holds,
        // which shows the user is reloaded only once in this process.
        ana.addProperty("email", "third@example.com");
        Activity dialer = AuthRun.build(new Intent(main, DialerActivity.class));
        // A timed wait: the condition only checks the clock, so the test blocks for about 1.5 s to
        // give any reload a chance to land before the assertion.
        long until = System.currentTimeMillis() + 1500;
        AppRun.waitFor("a while", () -> System.currentTimeMillis() > until);
        assertEquals("new@example.com", storedEmail(dialer));

        // Signed out meanwhile (another screen's logout): coming back to a secured screen leads to the splash.
        ActivityController<? extends Activity> top = AuthRun.background();
        // commit writes synchronously, so the missing token is already stored when the screen
        // comes back to the foreground.
        prefs().edit().remove("authToken").commit();
        AuthRun.foreground(top);
        // The dialer must finish and start the splash, rather than staying open without a session.
        assertTrue(dialer.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types a PIN on the lock screen's dial pad and accepts it. */
    private void enterPin(Activity lock, String pin) {
        // The ids are indexed by digit value. For example, '7' - '0' is 7 and selects fl_seven. A
        // character that is not a digit would index outside the array.
        int[] keys = {R.id.view_custom_dialer_fl_zero, R.id.view_custom_dialer_fl_one, R.id.view_custom_dialer_fl_two,
                R.id.view_custom_dialer_fl_three, R.id.view_custom_dialer_fl_four, R.id.view_custom_dialer_fl_five,
                R.id.view_custom_dialer_fl_six, R.id.view_custom_dialer_fl_seven, R.id.view_custom_dialer_fl_eight,
                R.id.view_custom_dialer_fl_nine};
        for (char digit : pin.toCharArray()) {
            lock.findViewById(keys[digit - '0']).performClick();
        }
        // Nothing is checked until accept is tapped, so the whole PIN is typed first.
        lock.findViewById(R.id.activity_secure_iv_accept).performClick();
    }

    @Test
    public void j9ThePinSetInSettingsIsAskedOnReturn() throws Exception {
        Activity main = AuthRun.fromSplash(0);
        menu(main, 5);
        AppRun.waitFor("the settings", () -> AuthRun.shows(main, R.id.fragment_settings_switch_pin));
        // Switching the PIN on opens the dialog that asks for the code.
        main.findViewById(R.id.fragment_settings_switch_pin).performClick();
        Dialog pinDialog = AppRun.dialog();
        ((EditText) pinDialog.findViewById(R.id.dialog_option_edittext_pin)).setText("2580");
        pinDialog.findViewById(R.id.dialog_option_textview_ok).performClick();
        // The dialog closing means the four-digit PIN was accepted and stored.
        assertFalse(pinDialog.isShowing());

        // Going to the background and back is what triggers the lock. The activity started after
        // main is expected to be the PIN screen.
        AuthRun.foreground(AuthRun.background());
        Activity lock = AuthRun.next(main);
        assertEquals(SecurePinActivity.class, lock.getClass());
        // A PIN one digit off from the stored one must show the incorrect-PIN error in a dialog.
        enterPin(lock, "2581");
        assertEquals(lock.getString(R.string.error_pin_incorrect),
                ((TextView) AppRun.dialog().findViewById(R.id.dialog_error_tv_error)).getText().toString());
        AppRun.dialog().dismiss();
        // Back must not finish the lock screen, so the PIN cannot be skipped.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        enterPin(lock, "2580");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void j11LogOutFromTheMenu() throws Exception {
        // Opens a chat account on the push platform and copies its username, jid and token onto
        // ana, so that signing in also logs into chat.
        JsonObject chat = PushPlatformServer.get().openChatAccount("anachat");
        ana.addProperty("push_api_username", "anachat");
        ana.add("push_api_jid", chat.get("jid"));
        ana.add("push_api_token", chat.get("api_token"));
        // This list is not fetched again. The waits below rely on it reflecting later
        // registrations: non-empty after the chat login, empty after the logout.
        List<String> chatDevices = PushPlatformServer.get().registrationIdsOf(chat.get("jid").getAsString());
        Activity main = AuthRun.fromSplash(0);
        AppRun.waitFor("the chat login", () -> !chatDevices.isEmpty());
        // The device as the login registered it on the backend.
        JsonObject device = new JsonObject();
        // The push token the app saved becomes the device id on the server record, so the logout's
        // removal of the device can be checked.
        device.addProperty("device_id", prefs().getString("prefsPushToken", null));
        ana.getAsJsonArray("devices").add(device);

        // Row 6 asks for confirmation before logging out.
        menu(main, 6);
        AppRun.dialog().findViewById(R.id.dialog_confirmation_textview_ok).performClick();
        AppRun.waitFor("the splash", main::isFinishing);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Log out must remove the device from the server, drop the local token and end the chat
        // registration.
        assertEquals(0, ana.getAsJsonArray("devices").size());
        assertFalse(prefs().contains("authToken"));
        AppRun.waitFor("the chat logout", chatDevices::isEmpty);
    }
}
