package com.landavex.heehaw.calls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.NavigationManagerActivity;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.twilio.TwilioManager;
import com.landavex.heehaw.twilio.services.CapabilityTokenService;
import com.twilio.client.Device;
import com.twilio.client.Twilio;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.BackendServer;

/** Test helper of the call tests: a signed-in user with a number and credit, the Twilio device, the screens. */
final class CallRun {

    static final String OWN = "+14155550101";

    private CallRun() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Ana, validated, with a US number and its package credit, signed in on this device as login leaves it. */
    static JsonObject signedIn(BackendServer backend) {
        JsonObject user = backend.addUser("ana", "ana@example.com", "secret1");
        user.addProperty("validation_status", 3);
        backend.store.giveNumber("ana", OWN, "prd-us-30");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("username", "ana")
                .putString("authToken", user.get("authentication_token").getAsString())
                .putBoolean("tutorialDone", true).putFloat("exchangeRateSimulated", 1f).commit();
        return user;
    }

    /** The main screen as the splash starts it for a validated user (StartTest), with the user it loaded. */
    static Activity mainScreen() throws Exception {
        HeeHaw.getDataStore().saveUser(app(), ApiClient.getInstance(app()).getUserDetailsSync());
        Activity main = Robolectric.buildActivity(NavigationManagerActivity.class).setup().get();
        AppRun.waitFor("the user", () -> HeeHaw.getDataStore().getSelectedPhoneNumber(main) != null);
        return main;
    }

    /** The system runs the token service HeeHaw started at the app's start; returns it once the device listens. */
    static CapabilityTokenService startTwilio() throws Exception {
        CapabilityTokenService service = Robolectric.buildService(CapabilityTokenService.class,
                startedService(CapabilityTokenService.class)).create().startCommand(0, 1).get();
        AppRun.waitFor("the Twilio device", () -> !TwilioManager.getInstance(app()).isUnavailable());
        return service;
    }

    /** The app's device: the newest one made (devices of earlier tests stay in the SDK stand-in). */
    static Device device() {
        List<Device> devices = Twilio.listDevices();
        return devices.get(devices.size() - 1);
    }

    /** The latest start of that service, as the system would deliver it. */
    static Intent startedService(Class<?> service) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Builds the activity the given one started last, with its intent. */
    static Activity next(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    static Activity start(Intent intent) throws Exception {
        return controller(intent).get();
    }

    static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }
}
