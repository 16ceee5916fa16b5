/*
 * Checks the call token flow against the backend server: a signed-in user starts
 * CapabilityTokenService, which stores a token in the default shared preferences and gives the
 * same token to the call device. The test then reads the next scheduled alarm, checks that it is
 * about one day away and targets CapabilityTokenAlarmReceiver, and fires it to see the service
 * start again. Last, it stops the backend and calls the service directly, expecting a retry alarm
 * within a minute. The backend is resumed in a finally block, so a failed wait never leaves it
 * stopped.
 */
package com.landavex.heehaw.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.twilio.services.CapabilityTokenAlarmReceiver;
import com.landavex.heehaw.twilio.services.CapabilityTokenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Base64;

import standin.BackendServer;

/** J31: the Twilio capability token. */
@RunWith(RobolectricTestRunner.class)
public class TwilioTokenTest {

    /**
     * Made new for each test by setUp; the last part of the test stops and resumes it.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
    }

    /**
     * Looked up again on each call, so every read sees the alarms scheduled so far.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) CallRun.app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void j31TokenFetchedAtStartStoredAndRefreshedByAlarm() throws Exception {
        // Sign-in comes first because the decoded token below must name this user, ana.
        CallRun.signedIn(backend);
        CapabilityTokenService service = CallRun.startTwilio();

        // The token is the server's, for this user, and the device is made from it.
        String token = PreferenceManager.getDefaultSharedPreferences(CallRun.app()).getString("capabilityToken", null);
        // split takes a regex, hence the escaped dot; the second segment is URL-safe Base64
        // decoded. If the preference is missing, token is null and this throws
        // NullPointerException instead of failing an assertion.
        assertTrue(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1])).contains("clientName=ana"));
        assertEquals(token, CallRun.device().getCapabilityToken());
        // Refreshed when it expires (one day): the alarm starts the service again.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Both times are on the elapsed-realtime clock, so left is the milliseconds still to wait.
        long left = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        // The window runs from 86,000,000 ms (exclusive) up to 86,400,000 ms, a full day; an alarm
        // set 86,400,000 ms ahead and read 500 ms later gives 86,399,500, which passes, and the
        // 400 seconds of slack cover the time between scheduling and this check.
        assertTrue(left > 86000_000L && left <= 86400_000L);
        assertEquals(CapabilityTokenAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // send() fires the PendingIntent as the alarm would, and the wait polls until the service
        // shows up as started.
        alarm.operation.send();
        AppRun.waitFor("the service started", () -> CallRun.startedService(CapabilityTokenService.class) != null);

        // A failed request is tried again in a minute.
        backend.stop();
        // A start id of 2 and a null intent make the service fetch again while the backend is
        // down.
        try {
            service.onStartCommand(null, 0, 2);
            // Passes once the next scheduled alarm is at most 60,000 ms away, so the retry alarm
            // comes before the one-day refresh.
            AppRun.waitFor("the retry alarm", () -> alarms().peekNextScheduledAlarm().triggerAtTime
                    - SystemClock.elapsedRealtime() <= 60_000L);
        } finally {
            // Resumed even when the wait fails, so the stopped backend never outlives the test.
            backend.resume();
        }
    }
}
