/*
 * Robolectric tests of the splash screen as the launcher opens it, each run against a fresh
 * backend. With no session, the splash loads the status, shows the log-in and register actions and
 * registers a push device. With the backend stopped, it shows the no-internet dialog, and its
 * retry button loads the status again once the backend is back. With a stored token for a
 * validated user, it finishes and starts the main screen.
 */
package com.landavex.heehaw.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.PushPlatformServer;

/** J1: the app's start, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
    }

    @Test
    public void withoutSessionTheLogoLeadsToLogInAndRegister() throws Exception {
        // setup() runs the activity through create, start and resume, so the status request begins
        // here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The actions become visible only after the status has loaded.
        AppRun.waitFor("the actions", () -> splash.actionsView.getVisibility() == View.VISIBLE);

        splash.findViewById(R.id.activity_splash_register_btn).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignUpInActivity.class.getName(), next.getComponent().getClassName());
        // The extra's default is 0, so an intent without signActionKey would fail this check.
        assertEquals(2, next.getIntExtra("signActionKey", 0));
        // The push SDK was built at start: the device is registered on the platform.
        AppRun.waitFor("the push token", () -> PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("prefsPushToken"));
        // Exactly one device is registered, so start-up must not register twice.
        assertEquals(1, PushPlatformServer.get().devices.size());
    }

    @Test
    public void withoutNetworkRetryLoadsTheStatusAgain() throws Exception {
        // The backend is stopped before the splash is built so that the first status request
        // fails. resume runs in finally, so a failed wait still leaves the server up for the retry
        // and for later tests.
        backend.stop();
        SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AppRun.waitFor("the no-internet dialog", () -> AppRun.showing(splash.errorDialog));
        } finally {
            backend.resume();
        }
        TextView retry = (TextView) splash.errorDialog.findViewById(R.id.dialog_error_tv_button);
        // Retry goes to the running backend, so this time the actions appear and the dialog is
        // gone.
        retry.performClick();
        AppRun.waitFor("the actions", () -> splash.actionsView.getVisibility() == View.VISIBLE);
        assertTrue(!splash.errorDialog.isShowing());
    }

    @Test
    public void aValidatedUserGoesToTheMainScreen() throws Exception {
        JsonObject user = backend.addUser("ana", "ana@example.com", "secret1");
        user.addProperty("validation_status", 3);
        // A stored username and token make up the session the splash checks. commit writes them
        // before the splash is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", "ana")
                .putString("authToken", user.get("authentication_token").getAsString()).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.waitFor("the splash to finish", splash::isFinishing);
        assertEquals(NavigationManagerActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
