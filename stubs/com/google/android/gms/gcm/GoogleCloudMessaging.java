// Stand-in for Google Play services' GoogleCloudMessaging (the GCM client), which no public registry serves.
// register() makes the registration token on the device, without network; a push reaches the app as the
// device delivers it: the com.google.android.c2dm.intent.RECEIVE broadcast to the app's GCM receiver.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final SharedPreferences tokens;

    private GoogleCloudMessaging(Context context) {
        tokens = context.getApplicationContext().getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Like GCM, the same senders get the same token again until the app's data is cleared.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String senders = Arrays.toString(senderIds);
        String token = tokens.getString(senders, null);
        if (token == null) {
            token = "gcm-" + UUID.randomUUID();
            tokens.edit().putString(senders, token).commit();
        }
        return token;
    }

    /**
     * The extra message_type of a GCM intent, which GCM leaves out for a normal message.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
