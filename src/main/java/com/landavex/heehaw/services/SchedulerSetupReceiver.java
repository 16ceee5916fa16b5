/*
 * Starts PurchaseCheckerService once for each broadcast received; it sets no alarm itself, so the
 * refresh runs only when a broadcast arrives.
 */
package com.landavex.heehaw.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SchedulerSetupReceiver extends BroadcastReceiver {

    private static final String tag = SchedulerSetupReceiver.class.getSimpleName(); ;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent updateIntent = new Intent(context, PurchaseCheckerService.class);
        context.startService(updateIntent);
    }
}
