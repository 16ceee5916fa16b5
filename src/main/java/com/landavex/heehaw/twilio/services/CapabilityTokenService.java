package com.landavex.heehaw.twilio.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.SimpleErrorEvent;
import com.landavex.heehaw.model.Credentials;
import com.landavex.heehaw.twilio.TwilioManager;
import com.landavex.heehaw.twilio.api.TwilioApiClient;
import com.squareup.otto.Subscribe;

/**
 * Service class that handles updating the capability tokens in the background when it expires
 * Started by the alarm receiver
 */
public class CapabilityTokenService extends Service {

    private static final String tag = CapabilityTokenService.class.getSimpleName();
    private AlarmManager alarmManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so token and error events reach this
        // service only while it is alive.
        BusProvider.getBus().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A token is requested only when an authToken is stored; otherwise nothing happens until
        // the next start.
        if (prefs.contains("authToken")) {
            TwilioApiClient.getInstance(getApplicationContext()).requestCapabilityToken();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /*
    Subscribed to token update event to update twiliomanager with the new capability token
     */
    @Subscribe
    public void capabilityTokenAvailable(Credentials credentials) {
        // An empty token is ignored, and no refresh is scheduled for it.
        if (!TextUtils.isEmpty(credentials.getToken())) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("capabilityToken", credentials.getToken());
            // commit() writes synchronously, so the new token is stored before TwilioManager is
            // told it changed.
            editor.commit();

            TwilioManager.getInstance(getApplicationContext()).onTokenUpdated();

            scheduleTokenRefresh(credentials.getSecondsToExpire());
        }
    }

    /**
     * Function to schedule token refresh from the point of obtaining it
     * @param secondsToExpire Seconds to schedule the alarm from from now
     */
    private void scheduleTokenRefresh(int secondsToExpire) {
        // Only a zero lifetime is replaced, with 60 seconds, so the alarm is not due at once.
        if (secondsToExpire == 0) {
            secondsToExpire = 60;
        }
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), CapabilityTokenAlarmReceiver.class);
        // The same request code and intent give the same PendingIntent each time, so a new set()
        // replaces the pending alarm rather than adding another.
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        // Counts from boot time, so clock changes do not move it, and it wakes the device. For
        // example, 3600 seconds gives an alarm 3,600,000 ms from now.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + secondsToExpire*1000), pi);
    }

    /**
     * Subscribe method to handle errors sent through error bus
     */
    @Subscribe
    public void errorAvailable(SimpleErrorEvent event) {
        // Any error on the bus schedules a retry in 60 seconds.
        scheduleTokenRefresh(60);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }
}
