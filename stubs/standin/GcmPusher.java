/*
 * Part of the push platform stand-in (see PushPlatformServer): hands pushes to the app the way the device
 * does on a GCM message, broadcasting the GCM intent (com.google.android.c2dm.intent.RECEIVE with the
 * push's extras, message_details and message_type) to the app's GCM receiver.
 */
package standin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.landavex.hmp.release.R;

import java.io.IOException;
import java.util.Map;

public class GcmPusher {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** Broadcasts one push, given by its GCM intent extras, to the app of the context. */
    public static void deliver(Context context, Map<String, String> extras) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        context.sendBroadcast(intent);
    }

    /** Delivers every push the platform holds for this device's GCM token; returns how many. */
    public static int deliverQueued(Context context) throws IOException {
        String token = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.push_sender_id));
        int delivered = 0;
        for (Map<String, String> extras : PushPlatformServer.get().takePushes(token)) {
            deliver(context, extras);
            delivered++;
        }
        return delivered;
    }
}
