// Stand-in for the kit launcher that starts the crash reporting kit (KitLauncher.start, as
// Fabric.with). It logs which kits it is given; the kits themselves need no start-up.
package kit.sdk.core.setup;

import android.content.Context;
import android.util.Log;

import com.reporting.crash.CrashReporter;

public class KitLauncher {

    public static void start(Context context, CrashReporter... kits) {
        Log.i("KitLauncher", "Started " + kits.length + " kit(s) for " + context.getPackageName());
    }
}
