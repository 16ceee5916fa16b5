package com.landavex.heehaw.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities. When the first one starts, on a cold start or when the app
 * comes back after all its screens were stopped, a PIN check becomes pending; SecuredActivity asks
 * for the PIN then. A suppressed check skips a single resume.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static int startedActivities;
    private static boolean pinCheckPending;
    private static boolean pinCheckSuppressed;

    public static boolean isPinCheckPending() {
        return pinCheckPending;
    }

    public static void setPinCheckPending(boolean pending) {
        pinCheckPending = pending;
    }

    public static boolean isPinCheckSuppressed() {
        return pinCheckSuppressed;
    }

    public static void setPinCheckSuppressed(boolean suppressed) {
        pinCheckSuppressed = suppressed;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities == 0) {
            pinCheckPending = true;
        }
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
