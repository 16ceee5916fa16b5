/*
 * Alarm target that starts ExchangeRateService each time the one-hour alarm set by that service
 * fires, which keeps the update loop going.
 */
package com.landavex.heehaw.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExchangeRateAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent updateIntent = new Intent(context, ExchangeRateService.class);
        context.startService(updateIntent);
    }
}
