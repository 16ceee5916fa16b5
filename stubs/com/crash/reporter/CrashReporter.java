// Stand-in for the crash reporter under the name com.crash.reporter.CrashReporter; hands on to
// the com.reporting.crash.CrashReporter stand-in.
package com.crash.reporter;

public class CrashReporter {

    public static void logException(Throwable throwable) {
        com.reporting.crash.CrashReporter.logException(throwable);
    }
}
