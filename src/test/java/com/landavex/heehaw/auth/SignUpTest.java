/*
 * Tests registration, phone-number entry and SMS code entry from the splash screen against the
 * backend. registrationForm() fills in a valid form, which each test then submits or breaks one
 * field at a time. The phone and code tests start from a session saved with validation status 1 or
 * 2, so that the splash screen moves on without a click. The code tests check that the user ends
 * at status 3 with one device and default settings.
 */
package com.landavex.heehaw.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.landavex.heehaw.auth.AuthRun.fromSplash;
import static com.landavex.heehaw.auth.AuthRun.prefs;
import static com.landavex.heehaw.auth.AuthRun.shows;
import static com.landavex.heehaw.auth.AuthRun.signedIn;
import static com.landavex.heehaw.auth.AuthRun.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.activities.FirstTimeActivity;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** J2-J4: register, enter the own phone number, enter the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A new app run for each test, with no user on the backend.
        backend = AuthRun.fresh();
    }

    /**
     * All four fields are filled with values that pass the form's rules, so a test that changes
     * one field can tell which rule failed.
     */
    private Activity registrationForm() throws Exception {
        Activity signUp = fromSplash(R.id.activity_splash_register_btn);
        type(signUp, R.id.fragment_register_email_et, "bob@example.com");
        type(signUp, R.id.fragment_register_username_et, "bob");
        type(signUp, R.id.fragment_register_password_et, "Secret12");
        type(signUp, R.id.fragment_register_passwordrepeat_et, "Secret12");
        return signUp;
    }

    @Test
    public void j2RegisterLeadsToPhoneEntry() throws Exception {
        Activity signUp = registrationForm();
        signUp.findViewById(R.id.fragment_register_createaccount_btn).performClick();
        AppRun.waitFor("the phone entry", () -> shows(signUp, R.id.fragment_input_phone_next_btn));

        JsonObject bob = backend.users.get("bob");
        assertEquals("bob@example.com", bob.get("email").getAsString());
        // The token the server issued is the one the app saves.
        assertEquals(bob.get("authentication_token").getAsString(), prefs().getString("authToken", null));
        // The server could decrypt both RSA-encrypted passwords and found them equal and valid.
        assertEquals(1, bob.get("validation_status").getAsInt());
    }

    @Test
    public void j2FieldRulesStopTheRequest() throws Exception {
        Activity signUp = registrationForm();
        EditText username = (EditText) signUp.findViewById(R.id.fragment_register_username_et);
        EditText repeat = (EditText) signUp.findViewById(R.id.fragment_register_passwordrepeat_et);
        EditText email = (EditText) signUp.findViewById(R.id.fragment_register_email_et);
        // Each case breaks one rule: a short username, one with an underscore, a repeat that
        // differs, and a mail without @.
        String[][] cases = {{"username", "bo"}, {"username", "bob_1"}, {"repeat", "Secret13"}, {"email", "bob.example.com"}};
        for (String[] wrong : cases) {
            EditText field = wrong[0].equals("username") ? username : wrong[0].equals("repeat") ? repeat : email;
            String right = field.getText().toString();
            field.setText(wrong[1]);
            // Clears any earlier error, so that only this click can set one.
            field.setError(null);
            signUp.findViewById(R.id.fragment_register_createaccount_btn).performClick();
            // The wrong value is the failure message; the field must carry an error after the
            // click.
            assertNotEquals(wrong[1], null, field.getError());
            // Restoring the value leaves the form valid, so only the next case's field breaks it.
            field.setText(right);
        }
        // A taken username is the server's refusal, shown with its message.
        backend.addUser("bob", "other@example.com", "x1");
        signUp.findViewById(R.id.fragment_register_createaccount_btn).performClick();
        AppRun.waitFor("the error", () -> AppRun.showing(AppRun.dialog())
                && AppRun.screen(signUp).contains(signUp.getString(R.string.error_username_exists)));
        // One user means the refused registration added none.
        assertEquals(1, backend.users.size());
    }

    @Test
    public void j3PhoneEntrySendsTheCode() throws Exception {
        // Status 1 sends the splash screen by itself to phone entry.
        signedIn(backend, 1);
        Activity signUp = fromSplash(0);
        AuthRun.pickCountry(signUp, "ES");
        // The closed spinner shows the dialling code and leaves the field most of the row.
        AppRun.waitFor("+34", () -> AppRun.screen(signUp).contains(": +34\n"));
        View field = signUp.findViewById(R.id.fragment_input_phone_register_number_tv);
        // More than half the window width.
        assertTrue(field.getWidth() > signUp.getWindow().getDecorView().getWidth() / 2);
        // Typed with spaces, the same way as on the form.
        type(signUp, R.id.fragment_input_phone_register_number_tv, "612 34 56 78");
        signUp.findViewById(R.id.fragment_input_phone_next_btn).performClick();
        AppRun.waitFor("the code entry", () -> shows(signUp, R.id.fragment_input_code_next_btn));
        assertTrue(backend.sentCodes.containsKey("ana"));
        // Sending the code moves the user to status 2.
        assertEquals(2, backend.users.get("ana").get("validation_status").getAsInt());
    }

    @Test
    public void j4CodeEntryValidatesAndOpensTheFirstTimeScreen() throws Exception {
        // Status 2 makes the splash screen open code entry; enterCode types the code the server
        // stored.
        JsonObject ana = signedIn(backend, 2);
        Activity signUp = AuthRun.enterCode(backend);
        assertEquals(FirstTimeActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, ana.get("validation_status").getAsInt());
        assertEquals(1, ana.getAsJsonArray("devices").size());
        // The one device is registered with the push token saved in the preferences.
        assertEquals(prefs().getString("prefsPushToken", null), ana.getAsJsonArray("devices").get(0).getAsJsonObject().get("device_id").getAsString());
        assertFalse(ana.getAsJsonObject("user_setting").get("vibrate").getAsBoolean());
        // The first-time settings have vibration off and USD for the default locale.
        assertEquals("USD", ana.getAsJsonObject("user_setting").get("currency_iso").getAsString());
    }

    @Test
    public void j4ALanguageWithoutACountryGivesDollars() throws Exception {
        // A language qualifier without a region still gives USD.
        RuntimeEnvironment.setQualifiers("fr");
        JsonObject ana = signedIn(backend, 2);
        AuthRun.enterCode(backend);
        assertEquals(3, ana.get("validation_status").getAsInt());
        assertEquals("USD", ana.getAsJsonObject("user_setting").get("currency_iso").getAsString());
    }
}
