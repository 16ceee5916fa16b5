// Stand-in for the crash reporting kit (com.reporting.crash.CrashReporter, started through
// kit.sdk.core.setup.KitLauncher). It sends nothing anywhere: it logs what it is given. The other
// names of the reporter (com.crash.reporting, com.crash.reporter, com.a.a.a_2) hand on to it.
package com.reporting.crash;

import android.util.Log;

public class CrashReporter {

    private static final String TAG = "CrashReporter";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Reported exception", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "Key " + key + " = " + value);
    }
}
