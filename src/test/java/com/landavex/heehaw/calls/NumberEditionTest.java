/*
 * Tests the settings screen of one of the user's numbers, reached from the settings icon in the
 * main screen's number spinner. The first test renames the number, turns voicemail on, records a
 * greeting from a simulated microphone, plays it back and saves. It then checks that the backend
 * holds the name, the voicemail flag and the uploaded WAV file byte for byte. The second test
 * shows that a forwarding number without a leading + gets a field error and keeps the screen open
 * until it is corrected. settings() reads what the app saved from the backend's copy of the user's
 * first number.
 */
package com.landavex.heehaw.calls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.activities.NumberEditionActivity;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

/** J35: editing a number. */
@RunWith(RobolectricTestRunner.class)
public class NumberEditionTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
    }

    /** The edition screen of the selected number, from the settings icon of the main screen's number spinner. */
    private static Activity edition() throws Exception {
        Activity main = CallRun.mainScreen();
        Spinner spinner = (Spinner) main.getActionBar().getCustomView().findViewById(R.id.view_action_bar_spinner);
        // The drop-down view at position 0 is the selected number's row, and its settings icon
        // opens the edition screen.
        spinner.getAdapter().getDropDownView(0, null, spinner).findViewById(R.id.view_spinner_number_item_iv_settings).performClick();
        Activity edition = CallRun.next(main);
        assertEquals(NumberEditionActivity.class, edition.getClass());
        return edition;
    }

    private static void done(Activity edition) {
        // Saving is triggered by the done text in the custom action bar.
        edition.getActionBar().getCustomView().findViewById(R.id.view_action_bar_textview_done).performClick();
    }

    private JsonObject settings() {
        // Read again on each call, so it reflects saves made after the previous read.
        return backend.users.get("ana").getAsJsonArray("phone_numbers").get(0).getAsJsonObject()
                .getAsJsonObject("phone_number_setting");
    }

    @Test
    public void j35RenameAndRecordAGreeting() throws Exception {
        CallRun.signedIn(backend);
        Activity edition = edition();
        ((EditText) edition.findViewById(R.id.fragment_number_et_namevalue)).setText("Work");
        edition.findViewById(R.id.fragment_number_tv_voicemail).performClick();
        // The voicemail section loads after the click, so the test waits for its switch before
        // toggling it.
        AppRun.waitFor("the voicemail settings", () -> edition.findViewById(R.id.fragment_voice_mail_switch) != null);
        edition.findViewById(R.id.fragment_voice_mail_switch).performClick();

        // The microphone: a tone, delivered as fast as it is spoken.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each read returns at most 110 samples and then sleeps 10 ms, roughly 11000
                // samples per second, so the recording fills over time.
                size = Math.min(size, 110);
                for (int i = 0; i < size; i++) {
                    // A sine wave of amplitude 8000 whose phase restarts at zero on each read,
                    // because i starts from zero each time.
                    data[offset + i] = (short) (8000 * Math.sin(i / 4.0));
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupted sleep ends the read with 0 samples.
                    return 0;
                }
                return size;
            }
        });
        // temp.wav grows while recording, and temp_server.wav appears only after stop.
        File raw = new File(edition.getFilesDir(), "temp.wav");
        File greeting = new File(edition.getFilesDir(), "temp_server.wav");
        edition.findViewById(R.id.view_voice_record_bt_record).performClick();
        // More than 16000 bytes means many reads of at most 110 samples have reached the file
        // before stop is pressed.
        AppRun.waitFor("some recorded audio", () -> raw.length() > 16000);
        edition.findViewById(R.id.view_voice_record_bt_stop).performClick();
        AppRun.waitFor("the greeting", greeting::exists);
        byte[] wav = Files.readAllBytes(greeting.toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // In the 44-byte WAV header, bytes 40 to 43 hold the data size, little-endian; the low
        // three bytes are compared with the file length minus the header. For example, a
        // 20044-byte file must carry 20000.
        assertEquals(wav.length - 44, (wav[40] & 0xff) | (wav[41] & 0xff) << 8 | (wav[42] & 0xff) << 16);

        // Media info for the greeting lets the shadow prepare it; a new listener collects the
        // players that play creates.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(greeting.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        edition.findViewById(R.id.view_voice_record_bt_play).performClick();
        // Play starts the first created player on the greeting file and keeps record disabled
        // until playback stops.
        assertTrue(players.get(0).isReallyPlaying());
        assertEquals(DataSource.toDataSource(greeting.getPath()), players.get(0).getDataSource());
        assertFalse(edition.findViewById(R.id.view_voice_record_bt_record).isEnabled());
        edition.findViewById(R.id.view_voice_record_bt_stop).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
        // The record button is enabled again only after stop, so the test waits for it.
        AppRun.waitFor("the buttons back", () -> edition.findViewById(R.id.view_voice_record_bt_record).isEnabled());

        done(edition);
        // The screen finishes only once the settings are saved.
        AppRun.waitFor("the saved settings", edition::isFinishing);
        assertEquals("Work", settings().get("name").getAsString());
        assertTrue(settings().get("voice_mail_enabled").getAsBoolean());
        // The greeting URL is set after the upload, separately from the other settings, so it gets
        // its own wait.
        AppRun.waitFor("the uploaded greeting", () -> settings().has("voice_mail_url"));
        // The file at the uploaded URL must match the local greeting byte for byte.
        try (InputStream in = new URL(settings().get("voice_mail_url").getAsString()).openStream()) {
            assertArrayEquals(wav, in.readAllBytes());
        }
    }

    @Test
    public void forwardingNumberMustStartWithPlus() throws Exception {
        CallRun.signedIn(backend);
        Activity edition = edition();
        edition.findViewById(R.id.fragment_number_tv_call).performClick();
        AppRun.waitFor("the forwarding settings", () -> edition.findViewById(R.id.fragment_call_forward_switch) != null);
        edition.findViewById(R.id.fragment_call_forward_switch).performClick();
        TextView forward = (TextView) edition.findViewById(R.id.fragment_call_forward_phone_number);
        // Eleven digits without a leading + fail the check on done.
        forward.setText("15550001111");
        done(edition);
        // The error appears on the field, and the screen stays open.
        assertEquals(edition.getString(R.string.phone_number_must_start_with_plus), forward.getError().toString());
        assertFalse(edition.isFinishing());

        // With the + the same number saves, and the screen closes.
        forward.setText("+15550001111");
        done(edition);
        AppRun.waitFor("the saved settings", edition::isFinishing);
        assertEquals("+15550001111", settings().get("call_forwarding_number").getAsString());
    }
}
