/*
 * Drives incoming calls: a test makes the app's Twilio device ring with a caller number and builds
 * the call screen from the intent the app starts. setUp registers the default ringtone with the
 * MediaPlayer shadow and collects every player created, so ringing() can tell whether any of them
 * is playing. One test checks that a caller found in the contacts is shown by name, rings,
 * vibrates and is reported to InCallService until the call is answered. The other checks that with
 * silent mode on nothing rings or vibrates, and that hanging up disconnects.
 */
package com.landavex.heehaw.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.CallActivity;
import com.landavex.heehaw.services.InCallService;
import com.landavex.heehaw.twilio.TwilioManager;
import com.landavex.hmp.release.R;
import com.twilio.client.Connection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.BackendServer;

/** J34: incoming calls. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * The caller's number in both tests; only the first test adds a contact for it.
     */
    private static final String BOB = "+15550001111";

    private BackendServer backend;
    /**
     * Shadows of every MediaPlayer created during one test, filled by the create listener set in
     * setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
        // The device's ringtone, at the device's ring volume.
        ((AudioManager) CallRun.app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Without media info for the default ringtone URI the MediaPlayer shadow cannot prepare
        // it; this registers a 3000 ms track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CallRun.app(), Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * True while any player created in this test is playing; false before any player exists.
     */
    private boolean ringing() {
        return players.stream().anyMatch(ShadowMediaPlayer::isReallyPlaying);
    }

    /** The far end calls the app's device; returns the call screen the device's intent opens. */
    static Activity ring(String from) throws Exception {
        // Rings the newest device, the one the app registered, with the caller's number under the
        // SDK's incoming From key.
        CallRun.device().ring(Collections.singletonMap(Connection.IncomingParameterFromKey, from));
        // The app starts the call screen from the application, so the intent is read from the
        // application's shadow.
        Intent incoming = shadowOf(CallRun.app()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), incoming.getComponent().getClassName());
        return CallRun.start(incoming);
    }

    private static ShadowVibrator vibrator() {
        return shadowOf((Vibrator) CallRun.app().getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void j34IncomingCallRingsShowsTheCallerAndIsAnswered() throws Exception {
        JsonObject user = CallRun.signedIn(backend);
        JsonObject bob = new JsonObject();
        bob.addProperty("token", "c1");
        bob.addProperty("name", "Bob");
        bob.addProperty("favourite", false);
        JsonArray numbers = new JsonArray();
        JsonObject number = new JsonObject();
        number.addProperty("phone_number", BOB);
        number.addProperty("token", "s1");
        numbers.add(number);
        bob.add("sub_contacts", numbers);
        // The contact is added to the backend user before the main screen loads, so the agenda the
        // app downloads includes it.
        user.getAsJsonArray("contacts").add(bob);
        CallRun.mainScreen();
        // Twilio starts only after the contacts are in the data store, so they are there when the
        // call arrives.
        AppRun.waitFor("the agenda", () -> !HeeHaw.getDataStore().getContacts(CallRun.app()).isEmpty());
        CallRun.startTwilio();

        Activity call = ring(BOB);
        // Once the number matches the contact, the name field shows the contact's name and the
        // number moves to its own field.
        AppRun.waitFor("the caller", () -> CallTest.text(call, R.id.fragment_in_call_contact_name).equals("Bob"));
        assertEquals(BOB, CallTest.text(call, R.id.fragment_in_call_contact_number));
        assertTrue(call.findViewById(R.id.fragment_in_call_answer).isShown());
        assertTrue(ringing());
        assertTrue(vibrator().isVibrating());
        // While ringing, the screen sends InCallService a modifyCallAction start carrying the
        // contact's name.
        Intent ringing = CallRun.startedService(InCallService.class);
        assertEquals("modifyCallAction", ringing.getAction());
        assertEquals("Bob", ringing.getStringExtra("contactNameParam"));

        call.findViewById(R.id.fragment_in_call_answer).performClick();
        // Taken right after the answer click; the wait below watches this connection reach
        // CONNECTED.
        Connection connection = TwilioManager.getInstance(call).getActiveConnection();
        AppRun.waitFor("the answered call", () -> connection.getState() == Connection.State.CONNECTED);
        assertFalse(ringing());
        assertFalse(vibrator().isVibrating());
        // Answering stops the ringtone and the vibration and hides the answer button.
        assertEquals(View.GONE, call.findViewById(R.id.fragment_in_call_answer).getVisibility());
        // The caller hangs up.
        connection.disconnect();
        AppRun.waitFor("the screen to close", call::isFinishing);
    }

    @Test
    public void silentRingingCallIsRejected() throws Exception {
        CallRun.signedIn(backend);
        CallRun.mainScreen();
        // Silent mode is set after the main screen loads and before Twilio starts.
        PreferenceManager.getDefaultSharedPreferences(CallRun.app()).edit().putBoolean("silentActivated", true).commit();
        CallRun.startTwilio();

        Activity call = ring(BOB);
        // No contact matches this caller, so the name field shows the raw number.
        AppRun.waitFor("the caller", () -> CallTest.text(call, R.id.fragment_in_call_contact_name).equals(BOB));
        assertFalse(ringing());
        assertFalse(vibrator().isVibrating());
        Connection connection = TwilioManager.getInstance(call).getActiveConnection();
        // Hang on an unanswered call rejects it, which leaves the connection DISCONNECTED.
        call.findViewById(R.id.fragment_in_call_hang).performClick();
        AppRun.waitFor("the screen to close", call::isFinishing);
        assertEquals(Connection.State.DISCONNECTED, connection.getState());
    }
}
