/*
 * Tests logging in from the splash login button, the captcha that a fourth try meets after three
 * wrong passwords, and the forgot-password mail. setUp gives the backend a fully validated user,
 * then clears the preferences so that the app starts signed out. It opens the login screen for
 * each test. logIn() and closeError() are the shared steps: each failed try must have its error
 * dialog closed before the next one.
 */
package com.landavex.heehaw.auth;

import static com.landavex.heehaw.auth.AuthRun.fromSplash;
import static com.landavex.heehaw.auth.AuthRun.prefs;
import static com.landavex.heehaw.auth.AuthRun.shows;
import static com.landavex.heehaw.auth.AuthRun.signedIn;
import static com.landavex.heehaw.auth.AuthRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.activities.NavigationManagerActivity;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

/** J5, J6: log in (with the captcha step and a wrong password), forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendServer backend;
    private Activity login;

    /**
     * The backend keeps the user and its token; only the app's saved session is wiped.
     */
    @Before
    public void setUp() throws Exception {
        backend = AuthRun.fresh();
        signedIn(backend, 3);
        prefs().edit().clear().commit();
        login = fromSplash(R.id.activity_splash_login_btn);
    }

    private void logIn(String password) throws InterruptedException {
        type(login, R.id.fragment_login_username_et, "ana");
        type(login, R.id.fragment_login_password_et, password);
        // The button with this id submits the login form.
        login.findViewById(R.id.fragment_login_createaccount_btn).performClick();
    }

    /** Waits for an error dialog with the given text and closes it. */
    private void closeError(int text) throws InterruptedException {
        // Both conditions must hold, so that an older dialog with other text does not count.
        AppRun.waitFor("the message", () -> AppRun.showing(AppRun.dialog())
                && AppRun.screen(login).contains(login.getString(text)));
        AppRun.dialog().findViewById(R.id.dialog_error_tv_button).performClick();
    }

    @Test
    public void j5LogInOpensTheMainScreen() throws Exception {
        logIn("secret1");
        AppRun.waitFor("the main screen", login::isFinishing);
        assertEquals(NavigationManagerActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(backend.users.get("ana").get("authentication_token").getAsString(),
                prefs().getString("authToken", null));
        // A successful login leaves the backend with exactly one device for the user.
        assertEquals(1, backend.users.get("ana").getAsJsonArray("devices").size());
    }

    @Test
    public void j5WrongPasswordsThenTheCaptcha() throws Exception {
        // Each wrong try ends in the auth-failed dialog, which is closed before the next try.
        for (int i = 0; i < 3; i++) {
            logIn("wrong1");
            closeError(R.string.error_auth_failed);
        }
        // The fourth try is refused until the captcha is answered.
        logIn("secret1");
        // The captcha wrapper must be shown, the server must hold exactly one captcha, and no
        // dialog may be open.
        AppRun.waitFor("the captcha", () -> shows(login, R.id.fragment_login_captcha_wrapper)
                && backend.captchas.size() == 1 && !AppRun.showing(AppRun.dialog()));
        assertFalse(login.isFinishing());
        // The single stored captcha value is the answer, typed before the same password is sent
        // again.
        type(login, R.id.fragment_login_captcha_et, backend.captchas.values().iterator().next());
        logIn("secret1");
        AppRun.waitFor("the main screen", login::isFinishing);
        assertEquals(NavigationManagerActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j6ForgotPasswordSendsTheMail() throws Exception {
        // The bottom text opens an edit dialog that asks for the mail address.
        login.findViewById(R.id.fragment_login_bottom_text).performClick();
        Dialog edit = AppRun.dialog();
        ((EditText) edit.findViewById(R.id.dialog_error_et_text)).setText("ana@example.com");
        edit.findViewById(R.id.dialog_edition_tv_ok).performClick();
        // The edit dialog closes at once, and a confirmation dialog with the expected text
        // replaces it before the mail arrives.
        assertFalse(edit.isShowing());
        assertEquals(login.getString(R.string.forgot_password_email_confirmation),
                ((TextView) AppRun.dialog().findViewById(R.id.dialog_error_tv_error)).getText().toString());
        // The mail reaches the backend later, so it is waited for.
        AppRun.waitFor("the mail", () -> backend.resetMails.contains("ana@example.com"));
    }
}
