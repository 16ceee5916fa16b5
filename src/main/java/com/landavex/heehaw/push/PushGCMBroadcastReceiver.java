/*
 * Routes the SDK's GCM broadcasts to PushGCMEventIntentService by returning that class as the
 * service class the base receiver asks for.
 */
package com.landavex.heehaw.push;

import com.pelvonia.sdk.GCMPushIntentService;
import com.pelvonia.sdk.Receiver.GcmBroadcastReceiver;

public class PushGCMBroadcastReceiver extends GcmBroadcastReceiver {

    @Override
    protected Class<? extends GCMPushIntentService> getGcmServiceClass() {
        return PushGCMEventIntentService.class;
    }
}
