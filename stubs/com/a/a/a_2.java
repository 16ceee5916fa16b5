// Stand-in for the crash reporter under its obfuscated name com.a.a.a_2 (a(Throwable) logs an
// exception, a(String, String) sets a key); hands on to the com.reporting.crash.CrashReporter
// stand-in.
package com.a.a;

import com.reporting.crash.CrashReporter;

public class a_2 {

    public static void a(Throwable throwable) {
        CrashReporter.logException(throwable);
    }

    public static void a(String key, String value) {
        CrashReporter.setString(key, value);
    }
}
