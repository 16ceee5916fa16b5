package com.pelvonia.sdk.Receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.pelvonia.sdk.GCMPushIntentService;

/**
 * Receives GCM pushes and hands each to the push service, holding a wake lock until the service
 * calls completeWakefulIntent. Apps extend it to name their own GCMPushIntentService subclass.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), getGcmServiceClass().getName());
        startWakefulService(context, intent.setComponent(service));
    }

    protected Class<? extends GCMPushIntentService> getGcmServiceClass() {
        return GCMPushIntentService.class;
    }
}
