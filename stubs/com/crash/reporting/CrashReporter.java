// Stand-in for the crash reporter under the name com.crash.reporting.CrashReporter; hands on to
// the com.reporting.crash.CrashReporter stand-in.
package com.crash.reporting;

public class CrashReporter {

    public static void report(Throwable throwable) {
        com.reporting.crash.CrashReporter.logException(throwable);
    }
}
