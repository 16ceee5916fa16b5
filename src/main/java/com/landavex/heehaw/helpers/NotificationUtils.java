/*
 * Cancels a posted notification by id under the fixed "messageReceived" tag, using the application
 * context's NotificationManager; notifications posted under another tag or none are untouched.
 */
package com.landavex.heehaw.helpers;

import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationUtils {
    private static AtomicInteger idCounter = new AtomicInteger();

    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) ctx.getApplicationContext().getSystemService(ns);
        notificationManager.cancel("messageReceived", notifyId);
    }
}
