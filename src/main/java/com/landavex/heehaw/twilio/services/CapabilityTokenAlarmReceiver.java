package com.landavex.heehaw.twilio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class to handle capability token expiry and update in the background
 */
public class CapabilityTokenAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each alarm restarts the service, whose onStartCommand requests a fresh capability token.
        Intent tokenServiceIntent = new Intent(context, CapabilityTokenService.class);
        context.startService(tokenServiceIntent);
    }
}
