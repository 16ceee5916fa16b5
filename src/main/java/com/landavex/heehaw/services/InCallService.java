/*
 * Foreground service that shows an ongoing calling notification leading back to the call screen.
 * Each start intent carries an action: endCallAction removes the notification and stops the
 * service, modifyCallAction shows the contact text from the contactNameParam extra, and any other
 * non-null action shows the plain notification.
 */
package com.landavex.heehaw.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.landavex.heehaw.activities.CallActivity;
import com.landavex.hmp.release.R;

public class InCallService extends Service {
    public InCallService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as after a sticky restart, or a null action changes nothing and still
        // returns START_STICKY.
        if (null != intent) {

            if (intent.getAction() != null) {

                String action = intent.getAction();

                if ("endCallAction".equals(action)) {
                    // Passing true removes the notification as the service leaves the foreground
                    // state.
                    stopForeground(true);
                    stopSelf();
                } else {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.notificacions_icon2)
                                    .setContentTitle(getString(R.string.calling));

                    // Single top: the tap returns to the running call screen instead of starting
                    // a second one without the call's extras.
                    Intent resultIntent = new Intent(this, CallActivity.class);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent across
                    // starts, updating it instead of creating new ones.
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(
                                    this,
                                    0,
                                    resultIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    mBuilder.setContentIntent(resultPendingIntent);

                    if ("modifyCallAction".equals(action)) {

                        // A missing extra gives null, which leaves the notification with only its
                        // title.
                        String contactNumber = intent.getStringExtra("contactNameParam");
                        mBuilder.setContentText(contactNumber);
                    }

                    // Fixed id 2, so every call replaces the same foreground notification; id 1 is
                    // NotificationHelper's.
                    startForeground(2, mBuilder.build());
                }
            }
        }

        return START_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
