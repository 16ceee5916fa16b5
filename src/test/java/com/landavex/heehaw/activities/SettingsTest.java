/*
 * Robolectric tests of the Settings menu shown on the main screen, for a user who owns a number.
 * setUp builds a fresh backend and that user, opens the main screen and opens the Settings menu.
 * open then taps a row and returns the SettingsActivity it started. fill types two fields and
 * presses Done, which is when the screen validates them. signIn sends a login request straight to
 * the backend to prove a password change took effect. The tests check the password and e-mail
 * forms, the blocked-number list against incoming SMS, and the switches, whose values must reach
 * both the server record and the shared preferences.
 */
package com.landavex.heehaw.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.User;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

/** J27-J29: the Settings menu (AccountFragment) and the screens it opens (SettingsActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private BackendServer backend;
    /**
     * The server's record of the user. The tests poll it to see what the app saved.
     */
    private JsonObject user;
    /**
     * Controller of the main screen. It is kept so the settings screens can be opened from it and
     * closed back onto it.
     */
    private ActivityController<NavigationManagerActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
        user = UserWithNumber.add(backend);
        main = UserWithNumber.mainScreen();
        UserWithNumber.openMenu(main.get(), R.string.menu_settings);
    }

    /** Opens the settings screen behind this row of the Settings menu. */
    private ActivityController<SettingsActivity> open(int rowId) {
        // The row click starts a SettingsActivity. UserWithNumber.open turns that started activity
        // into a controller the test can drive.
        main.get().findViewById(rowId).performClick();
        return UserWithNumber.open(main, SettingsActivity.class);
    }

    /**
     * Both fields are set before Done is pressed, because the screen validates the pair only when
     * Done is tapped.
     */
    private static void fill(SettingsActivity screen, int firstId, String first, int secondId, String second) {
        ((EditText) screen.findViewById(firstId)).setText(first);
        ((EditText) screen.findViewById(secondId)).setText(second);
        screen.actionBar.findViewById(R.id.view_action_bar_textview_done).performClick();
    }

    /** The HTTP status of a sign-in of ana with this password, as the login screen sends it. */
    private static int signIn(Context context, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.URL + "/user/sign_in").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "user%5Busername%5D=ana&user%5Bpassword%5D="
                + URLEncoder.encode(AppUtils.encryptForAuth(context, password), "UTF-8");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and blocks until the server answers. The test expects
        // 200 for an accepted password and 422 for a rejected one.
        return connection.getResponseCode();
    }

    @Test
    public void j27ChangePasswordAndEmail() throws Exception {
        // Collects the User objects posted on the Otto bus. The subscriber is registered before
        // any change so the reply to the password save cannot be missed, and the wait after
        // closing the screen depends on it.
        List<User> replies = new ArrayList<>();
        BusProvider.getBus().register(new Object() {
            @Subscribe
            public void userSaved(User saved) {
                replies.add(saved);
            }
        });
        ActivityController<SettingsActivity> password = open(R.id.fragment_settings_frame_password);
        SettingsActivity screen = password.get();
        // "abc" and "abd" differ, so Done must show the mismatch error on the screen.
        fill(screen, R.id.activity_settings_password_new_password, "abc", R.id.activity_settings_password_confirm_password, "abd");
        assertTrue(AppRun.screen(screen).contains(screen.getString(R.string.error_match_password)));
        AppRun.dialog().dismiss();
        // The two fields now match, but the field's own check still refuses the value: the error
        // sits on the new-password field instead of in a dialog.
        fill(screen, R.id.activity_settings_password_new_password, "abc", R.id.activity_settings_password_confirm_password, "abc");
        assertNotNull(((EditText) screen.findViewById(R.id.activity_settings_password_new_password)).getError());
        // "newpass9" passes both checks. Closing the screen lets the save finish before the
        // sign-in checks.
        fill(screen, R.id.activity_settings_password_new_password, "newpass9", R.id.activity_settings_password_confirm_password, "newpass9");
        UserWithNumber.close(main, password);
        AppRun.waitFor("the server's reply", () -> !replies.isEmpty());
        // After the change the new password signs in with 200 and the old one is refused with 422.
        assertEquals(200, signIn(main.get(), "newpass9"));
        assertEquals(422, signIn(main.get(), "secret1"));

        ActivityController<SettingsActivity> email = open(R.id.fragment_settings_frame_email);
        // Different new and confirm addresses must raise the e-mail mismatch error.
        fill(email.get(), R.id.activity_settings_email_new_email, "ana@new.example", R.id.activity_settings_email_confirm_email, "ana@old.example");
        assertTrue(AppRun.screen(email.get()).contains(email.get().getString(R.string.error_match_email)));
        AppRun.dialog().dismiss();
        fill(email.get(), R.id.activity_settings_email_new_email, "ana@new.example", R.id.activity_settings_email_confirm_email, "ana@new.example");
        UserWithNumber.close(main, email);
        // The server record changing proves the save. The next assertion checks that the Settings
        // menu also shows the new address.
        AppRun.waitFor("the new e-mail on the server", () -> "ana@new.example".equals(user.get("email").getAsString()));
        assertEquals("ana@new.example", ((TextView) main.get().findViewById(R.id.fragment_settings_textview_emailvalue)).getText().toString());
    }

    @Test
    public void j28BlockedNumbersListAddUnblock() throws Exception {
        ActivityController<SettingsActivity> numbers = open(R.id.fragment_settings_frame_numbers);
        // On this screen Done opens a dialog for typing the number to block.
        numbers.get().actionBar.findViewById(R.id.view_action_bar_textview_done).performClick();
        ((EditText) AppRun.dialog().findViewById(R.id.dialog_error_et_text)).setText("+14155550177");
        AppRun.dialog().findViewById(R.id.dialog_edition_tv_ok).performClick();
        ListView list = (ListView) numbers.get().findViewById(R.id.activity_settings_numbers_lv_blocked);
        AppRun.waitFor("the blocked number listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Its SMS no longer reach the user.
        String token = user.getAsJsonArray("phone_numbers").get(0).getAsJsonObject().get("token").getAsString();
        assertNull(backend.numbers.receiveSms("ana", token, "+14155550177", "hi"));
        // Back first, then close, so the next open starts a new screen instead of reusing this
        // one.
        numbers.get().onBackPressed();
        UserWithNumber.close(main, numbers);

        // The list comes from the server; unblock after confirming.
        ActivityController<SettingsActivity> again = open(R.id.fragment_settings_frame_numbers);
        ListView shown = (ListView) again.get().findViewById(R.id.activity_settings_numbers_lv_blocked);
        AppRun.waitFor("the list from the server", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
        // Tapping the row asks for confirmation. After OK the row is gone at once, without a wait,
        // while the server's unblock is awaited below.
        shown.getAdapter().getView(0, null, shown).performClick();
        AppRun.dialog().findViewById(R.id.dialog_confirmation_textview_ok).performClick();
        assertEquals(0, shown.getAdapter().getCount());
        AppRun.waitFor("unblocked on the server", () -> backend.numbers.receiveSms("ana", token, "+14155550177", "hi") != null);
    }

    @Test
    public void j29SoundCurrencyPinAndTutorialSwitches() throws Exception {
        NavigationManagerActivity screen = main.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        ((Switch) screen.findViewById(R.id.fragment_settings_switch_silents)).setChecked(true);
        AppRun.waitFor("silence on the server", () -> user.getAsJsonObject("user_setting").get("silence").getAsBoolean());
        ((Switch) screen.findViewById(R.id.fragment_settings_switch_vibrate)).setChecked(true);
        // Each switch sends all the settings: one request at a time, as a person's taps come.
        AppRun.waitFor("vibrate on the server", () -> user.getAsJsonObject("user_setting").get("vibrate").getAsBoolean());
        ((Spinner) screen.findViewById(R.id.fragment_settings_currency)).setSelection(2);
        AppRun.waitFor("the currency on the server", () -> "EUR".equals(user.getAsJsonObject("user_setting").get("currency_iso").getAsString()));
        // The switches are also mirrored locally, under silentActivated and vibrateActivated.
        assertTrue(prefs.getBoolean("silentActivated", false) && prefs.getBoolean("vibrateActivated", false));
        assertEquals("EUR", prefs.getString("exchangeRateCurrency", null));

        // PIN: four characters exactly.
        Switch pin = (Switch) screen.findViewById(R.id.fragment_settings_switch_pin);
        // Turning the PIN on opens a dialog. "123" is too short and leaves an error on the field.
        // "1234" is stored as-is under pinActivated, and turning the switch off removes that key.
        pin.setChecked(true);
        EditText pinField = (EditText) AppRun.dialog().findViewById(R.id.dialog_option_edittext_pin);
        pinField.setText("123");
        AppRun.dialog().findViewById(R.id.dialog_option_textview_ok).performClick();
        assertNotNull(pinField.getError());
        pinField.setText("1234");
        AppRun.dialog().findViewById(R.id.dialog_option_textview_ok).performClick();
        assertEquals("1234", prefs.getString("pinActivated", null));
        pin.setChecked(false);
        assertFalse(prefs.contains("pinActivated"));

        // Tutorials are shown again.
        prefs.edit().putBoolean("tutorialDone", true).commit();
        ((Switch) screen.findViewById(R.id.fragment_settings_switch_tutorial)).setChecked(true);
        assertFalse(prefs.getBoolean("tutorialDone", true));
        assertFalse(prefs.getBoolean("tutorialChatListDone", true));
    }
}
