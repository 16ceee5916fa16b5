/*
 * Drives outgoing calls through the app's own screens against the local backend. Each test signs a
 * user in, starts the Twilio device through CallRun, dials from the dialer and follows the call
 * screen that the call button opens. The first test also covers the ongoing-call notification from
 * InCallService, the speaker, the proximity wake lock, leaving the call with Back and reopening it
 * from the notification, and hanging up. The second test walks through three failures in turn on
 * one dialer: a number the server rejects, an expired own number and a server that does not
 * answer.
 */
package com.landavex.heehaw.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.widget.TextView;

import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.services.InCallService;
import com.landavex.heehaw.twilio.TwilioManager;
import com.landavex.hmp.release.R;
import com.twilio.client.Connection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import standin.BackendServer;

/** J33: outgoing calls. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * A new backend for each test, from AppRun.fresh; tests add users and numbers to it and then
     * check what it recorded.
     */
    private BackendServer backend;
    /**
     * The sensor registered in setUp; proximity() builds every event from this same object.
     */
    private Sensor proximity;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The sensor is registered before any activity is built, so a screen that asks the
        // SensorManager for a proximity sensor while starting gets this one.
        shadowOf((SensorManager) CallRun.app().getSystemService(Context.SENSOR_SERVICE)).addSensor(proximity);
    }


    /**
     * Reads a TextView's text by id; throws ClassCastException if the id is another kind of view
     * and NullPointerException if the screen lacks it. IncomingCallTest uses it too.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Delivers one reading, with the distance in centimetres as the only value, straight to the
     * listeners registered on the shadow SensorManager, on the test thread.
     */
    private void proximity(float distance) {
        shadowOf((SensorManager) CallRun.app().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {distance}).build());
    }

    @Test
    public void j33OutgoingCallConnectsAndHangsUp() throws Exception {
        // Order matters: the user and its number exist before Twilio starts, and the device
        // listens before the dialer is opened.
        CallRun.signedIn(backend);
        CallRun.startTwilio();
        Activity dialer = DialerTest.dialer();
        DialerTest.dial(dialer, "4155550199");
        DialerTest.bar(dialer, R.id.view_bottom_bar_center_action);
        // The controller is kept rather than only the activity, so the screen can later be paused,
        // stopped and destroyed as if the user had left it.
        ActivityController<? extends Activity> first = CallRun.controller(shadowOf(dialer).getNextStartedActivity());
        Activity call = first.get();
        TwilioManager manager = TwilioManager.getInstance(call);
        // Both checks are needed: there is no active connection until the call starts, and one
        // that exists may not be CONNECTED yet.
        AppRun.waitFor("the call to connect", () -> manager.getActiveConnection() != null
                && manager.getActiveConnection().getState() == Connection.State.CONNECTED);
        Connection connection = manager.getActiveConnection();
        // The country spinner is on +1, so the ten typed digits reach Twilio as +14155550199, and
        // the caller ID is the user's own number.
        assertEquals("+14155550199", connection.getParameters().get("To"));
        assertEquals(CallRun.OWN, connection.getParameters().get("From"));
        assertEquals("+14155550199", text(call, R.id.fragment_in_call_contact_name));
        // The status line keeps the calling text even once the call is connected.
        assertEquals(call.getString(R.string.calling), text(call, R.id.fragment_in_call_contact_calling));
        // The ongoing call notification.
        ServiceController<InCallService> service = Robolectric.buildService(InCallService.class,
                CallRun.startedService(InCallService.class)).create().startCommand(0, 1);
        // Building the service from the start intent the call screen sent and running
        // onStartCommand lets the shadow record the foreground notification.
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(call.getString(R.string.calling), shadowOf(ongoing).getContentTitle());

        call.findViewById(R.id.activity_call_speaker_btn).performClick();
        assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        // A reading of 0 cm counts as near, and the call screen takes a wake lock tagged
        // screenWakeLock.
        proximity(0f);
        // getLatestWakeLock returns the most recently created lock, which is the one the near
        // reading made.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("screenWakeLock", shadowOf(lock).getTag());
        // A second near reading keeps the one lock, so the far reading releases it.
        proximity(0f);
        // Because the second near reading made no new lock, the far 5.5 cm reading releases this
        // same lock object.
        proximity(5.5f);
        assertFalse(lock.isHeld());
        // A far reading at a sensor's 5 cm maximum releases it too.
        proximity(0f);
        // Exactly 5.0 also counts as far; the latest lock is looked up again in case this near
        // reading created another one.
        proximity(5.0f);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Back leaves the call going on; the ongoing call notification brings it back.
        call.onBackPressed();
        // Tearing the screen down through its controller means the reopened screen is a new
        // instance that must rebuild its state from the connection that is still active.
        first.pause().stop().destroy();
        // getSavedIntent gives the Intent wrapped in the notification's PendingIntent; starting it
        // models a tap on the notification.
        Activity again = CallRun.start(shadowOf(ongoing.contentIntent).getSavedIntent());
        AppRun.waitFor("the call shown", () -> text(again, R.id.fragment_in_call_contact_name).equals("+14155550199"));
        assertFalse(AppRun.showing(AppRun.dialog()));
        call = again;
        assertEquals(call.getString(R.string.calling), text(call, R.id.fragment_in_call_contact_calling));
        // The same Connection object outlives the destroyed screen, held by the TwilioManager
        // instance.
        assertEquals(connection, manager.getActiveConnection());

        // Hang disconnects the call, clears the manager's active connection and finishes the
        // screen.
        call.findViewById(R.id.fragment_in_call_hang).performClick();
        AppRun.waitFor("the screen to close", call::isFinishing);
        assertEquals(Connection.State.DISCONNECTED, connection.getState());
        assertNull(manager.getActiveConnection());
        // The call screen then starts InCallService with endCallAction; running that intent on the
        // same controller as start id 2 makes the service stop itself.
        Intent end = CallRun.startedService(InCallService.class);
        assertEquals("endCallAction", end.getAction());
        service.withIntent(end).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The server had let the call through.
        assertNotNull(backend.numbers.hangUp("ana", 30));
    }

    @Test
    public void j33RefusedInvalidAndFailedCalls() throws Exception {
        CallRun.signedIn(backend);
        CallRun.startTwilio();
        Activity dialer = DialerTest.dialer();
        TwilioManager manager = TwilioManager.getInstance(dialer);
        // -1: the server doesn't know the number.
        DialerTest.dial(dialer, "12");
        Activity call = callFrom(dialer);
        AppRun.waitFor("the error", () -> AppRun.showing(AppRun.dialog()));
        assertTrue(AppRun.screen(call).contains(call.getString(R.string.error_call_number_not_valid, "+112")));
        // The status line switches to the not-authorized text as well as the dialog appearing.
        assertEquals(call.getString(R.string.not_authorized), text(call, R.id.fragment_in_call_contact_calling));
        assertNull(manager.getActiveConnection());
        // Closing the refused screen returns to the same dialer for the next attempt.
        call.findViewById(R.id.fragment_in_call_hang).performClick();
        AppRun.waitFor("the screen to close", call::isFinishing);

        // 0: the number has expired.
        String token = backend.users.get("ana").getAsJsonArray("phone_numbers").get(0).getAsJsonObject().get("token").getAsString();
        // Expires the user's only number on the backend, found by the token read from the stored
        // user above.
        backend.store.expireNumber("ana", token, -1);
        // Each right-action press deletes one digit, so two presses clear the two digits 1 and 2
        // left from the previous attempt.
        DialerTest.bar(dialer, R.id.view_bottom_bar_right_action);
        DialerTest.bar(dialer, R.id.view_bottom_bar_right_action);
        DialerTest.dial(dialer, "4155550199");
        // Unlike the invalid number, this refusal shows only the status text and no dialog.
        Activity refused = callFrom(dialer);
        AppRun.waitFor("the refusal", () -> text(refused, R.id.fragment_in_call_contact_calling)
                .equals(refused.getString(R.string.not_authorized)));
        assertFalse(AppRun.showing(AppRun.dialog()));
        assertNull(manager.getActiveConnection());

        // No answer from the server.
        backend.stop();
        // resume runs in finally so the backend is running again whether or not the wait succeeds.
        try {
            // Calls again with the digits still in the field from the expired-number attempt.
            Activity failed = callFrom(dialer);
            AppRun.waitFor("the failure", () -> text(failed, R.id.fragment_in_call_contact_calling)
                    .equals(failed.getString(R.string.call_failed)));
        } finally {
            backend.resume();
        }
        assertNull(manager.getActiveConnection());
    }

    /**
     * Presses call and builds the screen the dialer started; if nothing was started, next receives
     * a null intent and throws a NullPointerException.
     */
    private static Activity callFrom(Activity dialer) throws Exception {
        DialerTest.bar(dialer, R.id.view_bottom_bar_center_action);
        return CallRun.next(dialer);
    }
}
