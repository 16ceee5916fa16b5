/*
 * An Application subclass whose onCreate starts two services, registers an ActivityTracker for
 * activity lifecycle callbacks, starts the kit with a CrashReporter and creates the shared
 * UserSession. It then initializes TwilioManager and sends AppsFlyer tracking with a key read from
 * string resources. getDataStore hands out that one session process-wide and creates it lazily if
 * none exists yet.
 */
package com.landavex.heehaw;

import android.app.Application;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.landavex.heehaw.bus.ErrorSubscriber;
import com.landavex.heehaw.helpers.ActivityTracker;
import com.landavex.heehaw.helpers.UserSession;
import com.landavex.heehaw.twilio.TwilioManager;
import com.landavex.heehaw.twilio.services.CapabilityTokenService;
import com.landavex.hmp.release.R;
import com.reporting.crash.CrashReporter;

import kit.sdk.core.setup.KitLauncher;

public class HeeHaw extends Application {
    private static UserSession dataStore;

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, ErrorSubscriber.class));
        startService(new Intent(this, CapabilityTokenService.class));
        registerActivityLifecycleCallbacks(new ActivityTracker());
        KitLauncher.start(this, new CrashReporter());
        // The assignment is unconditional, so any session that getDataStore created earlier is
        // replaced here.
        dataStore = new UserSession();

        TwilioManager.getInstance(getApplicationContext()).initialize();

        AppsFlyerLib.setAppsFlyerKey(getString(R.string.appsflyer_dev_key));
        AppsFlyerLib.sendTracking(getApplicationContext());
    }

    public static UserSession getDataStore() {
        if (dataStore == null) {
            dataStore = new UserSession();
        }
        return dataStore;
    }


}
