/*
 * Starts PurchaseCheckerService on every broadcast it receives, so the stored user is refreshed
 * whenever an auth token is saved.
 */
package com.landavex.heehaw.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseCheckerAlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent updateIntent = new Intent(context, PurchaseCheckerService.class);
        context.startService(updateIntent);
    }
}
