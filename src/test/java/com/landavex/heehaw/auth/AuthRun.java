package com.landavex.heehaw.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.activities.SecuredActivity;
import com.landavex.heehaw.activities.SplashActivity;
import com.landavex.heehaw.helpers.ActivityTracker;
import com.landavex.heehaw.model.Country;
import com.landavex.hmp.release.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

/** Test helper for the start, sign-in and session jobs (J2-J11): the app's screens as it starts them. */
public final class AuthRun {

    /** The activities built here and not stopped, so that a test can take the app to the background and back. */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    private AuthRun() {
    }

    /** AppRun.fresh(), and the process state a new process starts with: first launch, no screen started. */
    public static BackendServer fresh() throws Exception {
        STARTED.clear();
        set(SecuredActivity.class, "firstLaunch", true);
        set(ActivityTracker.class, "startedActivities", 0);
        ActivityTracker.setPinCheckPending(false);
        ActivityTracker.setPinCheckSuppressed(false);
        return AppRun.fresh();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A session for user "ana" that the backend holds, as sign-in leaves it. */
    public static JsonObject signedIn(BackendServer backend, int validationStatus) {
        JsonObject user = backend.addUser("ana", "ana@example.com", "secret1");
        user.addProperty("validation_status", validationStatus);
        prefs().edit().putString("username", "ana").putBoolean("tutorialDone", true)
                .putString("authToken", user.get("authentication_token").getAsString()).commit();
        return user;
    }

    /** Starts the launcher, then the screen it starts by itself (button 0) or on a click on the given button. */
    public static Activity fromSplash(int button) throws Exception {
        Activity splash = build(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        if (button != 0) {
            AppRun.waitFor("the actions", () -> splash.findViewById(R.id.activity_splash_actions).isShown());
            splash.findViewById(button).performClick();
        } else {
            AppRun.waitFor("the splash to finish", splash::isFinishing);
        }
        return next(splash);
    }

    /** J4 up to the next screen: a user with status 2 enters the code she was sent; returns the finished code entry. */
    public static Activity enterCode(BackendServer backend) throws Exception {
        backend.sentCodes.put("ana", "4321");
        Activity signUp = fromSplash(0);
        AppRun.waitFor("the code entry and the push token", () -> shows(signUp, R.id.fragment_input_code_next_btn)
                && prefs().contains("prefsPushToken"));
        type(signUp, R.id.fragment_input_code_tv, "4321");
        signUp.findViewById(R.id.fragment_input_code_next_btn).performClick();
        AppRun.waitFor("the next screen", signUp::isFinishing);
        return signUp;
    }

    public static Activity build(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        STARTED.add(controller);
        return controller.setup().get();
    }

    /** Builds the activity the given one started last, with its intent; a finishing one is stopped first, as Android does. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (from.isFinishing()) {
            stop(from);
        }
        return build(intent);
    }

    private static void stop(Activity activity) {
        for (ActivityController<? extends Activity> c : new ArrayList<>(STARTED)) {
            if (c.get() == activity) {
                c.pause().stop();
                STARTED.remove(c);
            }
        }
    }

    /** The home button: every shown screen is stopped; returns the one on top, to bring back later. */
    public static ActivityController<? extends Activity> background() {
        ActivityController<? extends Activity> top = STARTED.get(STARTED.size() - 1);
        while (!STARTED.isEmpty()) {
            stop(STARTED.get(STARTED.size() - 1).get());
        }
        return top;
    }

    /** Back to the app: the screen on top is shown again. */
    public static Activity foreground(ActivityController<? extends Activity> top) {
        STARTED.add(top);
        return top.restart().resume().get();
    }

    /** Waits for the phone entry's countries and picks one. */
    public static void pickCountry(Activity signUp, String iso) throws InterruptedException {
        Spinner countries = (Spinner) signUp.findViewById(R.id.fragment_input_phone_country_prefix_spinner);
        AppRun.waitFor("the countries", () -> countries.getCount() > 100);
        for (int i = 0; i < countries.getCount(); i++) {
            if (iso.equals(((Country) countries.getItemAtPosition(i)).getCountryCode())) {
                countries.setSelection(i);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static boolean shows(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
