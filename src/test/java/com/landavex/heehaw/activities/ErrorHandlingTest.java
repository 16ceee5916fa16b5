package com.landavex.heehaw.activities;

import static com.landavex.heehaw.auth.AuthRun.prefs;
import static com.landavex.heehaw.auth.AuthRun.shows;
import static com.landavex.heehaw.auth.AuthRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.auth.AuthRun;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** J10: global error handling (no network, 401, 402, the API's error codes). */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlingTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AuthRun.fresh();
    }

    /**
     * Resolves the string resource through the activity, so the text matched is the one the app
     * itself would show.
     */
    private void waitForMessage(Activity activity, int text) throws InterruptedException {
        waitForMessage(activity, activity.getString(text));
    }

    private void waitForMessage(Activity activity, String text) throws InterruptedException {
        // Both conditions must hold at once: a dialog is showing, and the activity's screen text
        // contains the message.
        AppRun.waitFor(text, () -> AppRun.showing(AppRun.dialog()) && AppRun.screen(activity).contains(text));
        // Clicking the dialog's button closes it before the test's next step, which may type again
        // on the same screen.
        AppRun.dialog().findViewById(R.id.dialog_error_tv_button).performClick();
    }

    @Test
    public void j10NoNetworkShowsTheMessage() throws Exception {
        Activity login = AuthRun.fromSplash(R.id.activity_splash_login_btn);
        type(login, R.id.fragment_login_username_et, "ana");
        type(login, R.id.fragment_login_password_et, "secret1");
        // The server is stopped only after both fields are filled, so only the request sent by the
        // click meets the dead server.
        backend.stop();
        try {
            login.findViewById(R.id.fragment_login_createaccount_btn).performClick();
            waitForMessage(login, R.string.please_check_internet_connection_try_again);
        } finally {
            // Runs in finally, so the server is resumed even when the wait for the message fails.
            backend.resume();
        }
    }

    /** The main screen of "ana", who has a number; the change is made on the server while the splash hands on. */
    private Activity mainScreenAfter(Runnable change) throws Exception {
        // Signs "ana" in with argument 3; the number given next lets the splash go on past number
        // setup.
        JsonObject ana = AuthRun.signedIn(backend, 3);
        backend.store.giveNumber("ana", "+14155550101", "prd-us-30");
        Activity splash = AuthRun.build(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // A finishing splash has already started its next screen, so the change below lands before
        // that screen makes its first requests.
        AppRun.waitFor("the splash to finish", splash::isFinishing);
        change.run();
        // Builds the activity the splash started, after the server change, so its first calls meet
        // the altered state.
        return AuthRun.next(splash);
    }

    @Test
    public void j10UnauthorizedLogsOutToTheSplash() throws Exception {
        // Replacing the server's token makes the token stored by the app stop matching, which the
        // class comment counts as the 401 case.
        Activity main = mainScreenAfter(() -> backend.users.get("ana").addProperty("authentication_token", "revoked"));
        AppRun.waitFor("the logout", main::isFinishing);
        // The logout is expected to end the main screen and start the splash again.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Both the token and the stored user must be gone from the default preferences after the
        // logout.
        assertFalse(prefs().contains("authToken"));
        assertFalse(prefs().contains("keyPreferencesUser"));
    }

    @Test
    public void j10UnauthorizedOnThePhoneEntryLogsOutToo() throws Exception {
        AuthRun.signedIn(backend, 1);
        Activity signUp = AuthRun.fromSplash(0);
        AuthRun.pickCountry(signUp, "ES");
        // The token is revoked after the country is picked, so the phone number request is the
        // first to meet it.
        backend.users.get("ana").addProperty("authentication_token", "revoked");
        type(signUp, R.id.fragment_input_phone_register_number_tv, "612345678");
        signUp.findViewById(R.id.fragment_input_phone_next_btn).performClick();
        AppRun.waitFor("the logout", signUp::isFinishing);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().contains("authToken"));
    }

    @Test
    public void j10PaymentRequiredOpensTheCodeEntry() throws Exception {
        // Changing validation_status on the server is the 402 case here; the main screen is
        // expected to hand off to the code entry.
        Activity main = mainScreenAfter(() -> backend.users.get("ana").addProperty("validation_status", 2));
        AppRun.waitFor("the code entry", main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SignUpInActivity.class.getName(), next.getComponent().getClassName());
        // The extra selects which sign action SignUpInActivity shows; 3 is the value this case
        // must carry.
        assertEquals(3, next.getIntExtra("signActionKey", 0));
    }

    @Test
    public void j10ApiErrorCodesShowTheirMessages() throws Exception {
        AuthRun.signedIn(backend, 1);
        Activity signUp = AuthRun.fromSplash(0);
        AuthRun.pickCountry(signUp, "ES");
        // A number libphonenumber reads but the server refuses (102, InvalidPhoneNumber).
        type(signUp, R.id.fragment_input_phone_register_number_tv, "123");
        signUp.findViewById(R.id.fragment_input_phone_next_btn).performClick();
        waitForMessage(signUp, "This number is not valid.");

        // A valid Spanish mobile number then moves the flow on to the code entry.
        type(signUp, R.id.fragment_input_phone_register_number_tv, "612345678");
        signUp.findViewById(R.id.fragment_input_phone_next_btn).performClick();
        AppRun.waitFor("the code entry", () -> shows(signUp, R.id.fragment_input_code_next_btn));
        // A wrong code (102, Invalid Code).
        backend.sentCodes.put("ana", "4321");
        type(signUp, R.id.fragment_input_code_tv, "1234");
        signUp.findViewById(R.id.fragment_input_code_next_btn).performClick();
        waitForMessage(signUp, R.string.wrong_validation_code);

        // Registration with a taken e-mail (103, email_address).
        Activity register = AuthRun.build(new Intent(signUp, SignUpInActivity.class).putExtra("signActionKey", 2));
        // A second SignUpInActivity with signActionKey 2 is built from the code-entry screen; the
        // e-mail is typed in capitals and still must get error_email_exists.
        type(register, R.id.fragment_register_email_et, "ANA@example.com");
        type(register, R.id.fragment_register_username_et, "bob");
        type(register, R.id.fragment_register_password_et, "Secret12");
        type(register, R.id.fragment_register_passwordrepeat_et, "Secret12");
        register.findViewById(R.id.fragment_register_createaccount_btn).performClick();
        waitForMessage(register, R.string.error_email_exists);
    }
}
