/*
 * Edits one of two settings of a phone number, chosen by the "keyBundleSttingsNumber" argument: a
 * voicemail greeting (0) or call forwarding (1). onCreateView inflates the layout for that type,
 * bindViews restores the saved state, and the switch's checked-change handler shows or hides the
 * editor. A greeting is recorded on a background thread through RecordingRunnable as raw 16-bit
 * mono samples at 11025 Hz into temp.wav. Stopping turns these into temp_server.wav, which gets a
 * WAV header and is the file that plays back. The recording and playing flags are shared with
 * RecordingRunnable, SaveRecordingRunnable and PlaybackCompletionListener.
 */
package com.landavex.heehaw.fragments.number;

import android.animation.LayoutTransition;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.landavex.heehaw.activities.NumberEditionActivity;
import com.landavex.heehaw.activities.SecuredActivity;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.fragments.BaseFragment;
import com.landavex.heehaw.helpers.CountingOutputStream;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.views.numberSettings.VoiceRecordListener;
import com.landavex.heehaw.views.numberSettings.VoiceRecordView;
import com.landavex.hmp.release.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CallSettingsFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, VoiceRecordListener {

    static final String TAG = CallSettingsFragment.class.getSimpleName();
    EditText forwardNumberEdit;
    private TwilioPhoneNumber number;
    private LinearLayout container;
    private Switch toggle;
    private VoiceRecordView recordView;
    private MediaPlayer player;
    /**
     * The recording loop in recordAudio reads `recording` on the recording thread until another
     * path clears it. `playing` is set by startPlayback and cleared by stopPlaying or when
     * playback completes.
     */
    boolean recording = false, playing = false;
    // 0 = voicemail settings, 1 = call forwarding settings
    private int settingsType;
    private View forwardContainer;
    /**
     * Kept so the second record click can join it before temp.wav is read.
     */
    private Thread recordThread;

    @Override
    public void bindViews() {

        switch (settingsType) {
            case 0:

                toggle = (Switch) getView().findViewById(R.id.fragment_voice_mail_switch);
                container = (LinearLayout) getView().findViewById(R.id.fragment_voice_mail_container);
                LayoutTransition transition = new LayoutTransition();
                container.setLayoutTransition(transition);

                // When a saved greeting file exists, the switch is shown on, the record view is
                // added at once, and a dialog says how to replay or delete the greeting.
                if (new File(getActivity().getFilesDir(), "temp_server.wav").exists()) {
                    toggle.setChecked(true);
                    recordView = new VoiceRecordView(getActivity());
                    recordView.setListener(this);
                    container.addView(recordView);
                    recordView.resetButtons();
                    DialogManager.showErrorDialog(getActivity(), "Voicemail Greeting Already Exists", "You have already recorded your own Voicemail greeting message.\n\nPress Play to hear it again, or switch off Voicemail Greeting to delete it.");
                }

                break;
            case 1:
                container = (LinearLayout) getView().findViewById(R.id.fragment_call_forward_main_container);
                toggle = (Switch) getView().findViewById(R.id.fragment_call_forward_switch);
                forwardContainer = getView().findViewById(R.id.fragment_call_forward_container);
                forwardNumberEdit = (EditText) getView().findViewById(R.id.fragment_call_forward_phone_number);
                String original_number = number.getNumberSettings().getCallForwardingNumber();
                // The text "null" counts as no forwarding number, the same value onCheckedChanged
                // stores when forwarding is turned off.
                if (!TextUtils.isEmpty(original_number) && !"null".equals(original_number)) {

                    toggle.setChecked(true);
                    forwardContainer.setVisibility(View.VISIBLE);
                    forwardNumberEdit.setText(number.getNumberSettings().getCallForwardingNumber());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void bindListeners() {
        // forwardNumberEdit is only found for type 1, hence the null check before adding its
        // watcher.
        toggle.setOnClickListener(this);
        toggle.setOnCheckedChangeListener(this);
        container.setOnClickListener(this);
        if (forwardNumberEdit != null) {
            forwardNumberEdit.addTextChangedListener(new ForwardNumberTextWatcher(this));
        }

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The number object arrives serialized in the arguments under "keyTwilioNumber".
        number = (TwilioPhoneNumber) getArguments().getSerializable("keyTwilioNumber");
    }

    @Override
    public void onPause() {
        super.onPause();
        // After a pause, isForwardNumberValid sees neither type and returns true until
        // onResume reads the type again.
        settingsType = -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the type again after onPause set it to -1.
        settingsType = getArguments().getInt("keyBundleSttingsNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Any type other than 0 or 1 leaves the view null.
        settingsType = getArguments().getInt("keyBundleSttingsNumber");
        if (settingsType == 0) {
            ((SecuredActivity) getActivity()).showChoiceDialog(R.string.settings_voicemail, R.string.settings_done, (NumberEditionActivity) getActivity());
            view = inflater.inflate(R.layout.fragment_voice_mail, container, false);
        } else if (settingsType == 1) {

            ((SecuredActivity) getActivity()).showChoiceDialog(R.string.call, R.string.settings_done, (NumberEditionActivity) getActivity());
            view = inflater.inflate(R.layout.fragment_call_forward, container, false);
        }

        return view;
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Only type 1 with the switch on is checked; any other case counts as valid. Example:
     * "+15550100" passes, while "5550100" fails, and the field gets focus and an error text.
     */
    public boolean isForwardNumberValid() {
        boolean isValid = true;
        if (settingsType == 1 && toggle.isChecked()) {
            isValid = forwardNumberEdit.getText().toString().startsWith("+");

            // getResources needs an attached activity, hence the getActivity check before the
            // error is shown.
            if (!isValid && getActivity() != null) {
                if (toggle.isChecked()) {
                    forwardNumberEdit.requestFocus();
                    forwardNumberEdit.setError(getResources().getString(R.string.phone_number_must_start_with_plus));
                }
            }
        }
        return isValid;
    }

    /**
     * Any earlier player is released before a new one is made. If temp_server.wav is missing,
     * nothing plays and `playing` stays false.
     */
    private void startPlayback() {
        File sentFile = new File(getActivity().getFilesDir(), "temp_server.wav");
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (sentFile.exists()) {
            try {
                System.out.println("startPlaying() about to play file: " + sentFile);
                player.setDataSource(sentFile.getPath());
                player.prepare();
                player.start();
                playing = true;
                player.setOnCompletionListener(new PlaybackCompletionListener(this));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Every click enables voicemail in the settings. When idle it starts a new recording thread.
     * During a recording it stops, waits and saves. While playing and not recording, nothing else
     * happens.
     */
    @Override
    public void onRecordClicked() {
        Log.d(TAG, "onRecordButtonClicked() isRecording = " + recording + ", isPlaying = " + playing);
        number.getNumberSettings().setVoiceMailEnabled(true);
        if (!recording && !playing) {
            Log.d(TAG, "onRecordButtonClicked() - Start recording a new audio file");
            recordThread = new Thread((new RecordingRunnable(this)));
            recordThread.start();
        } else if (recording) {
            Log.d(TAG, "onRecordButtonClicked() - An audio recording is currently in progress. Stop it now, and save to disk.");
            recording = false;
            try {
                // The join waits for recordAudio to leave its loop and close its streams, so
                // temp.wav is complete when writeWavFile reads it.
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            File sentFile = new File(getActivity().getFilesDir(), "temp_server.wav");
            writeWavFile(sentFile);
        }
    }

    /**
     * Runs on the recording thread. Each sample goes both to temp.wav and to temp_pcm.wav, until
     * `recording` turns false.
     */
    final void recordAudio() {

        File sentFile = new File(getActivity().getFilesDir(), "temp.wav");
        File audioFile = new File(getActivity().getFilesDir(), "temp_pcm.wav");
        Log.d(TAG, "record() start: filePCM.length() = " + audioFile.length());
        FileOutputStream fos = null;
        FileOutputStream osw = null;
        try {
            sentFile.createNewFile();
            fos = new FileOutputStream(sentFile);
            osw = new FileOutputStream(audioFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            BufferedOutputStream bow = new BufferedOutputStream(osw);
            CountingOutputStream cos = new CountingOutputStream(bos);
            DataOutputStream osw2 = new DataOutputStream(bow);

            short mAudioSource = MediaRecorder.AudioSource.MIC;

            // These values must match the header writeWavFile writes: 11025 Hz, one channel, 16
            // bits.
            int mSampleRate = 11025;
            int mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mAudioFormat);
            short[] rawData = new short[minBufferSize];

            AudioRecord audioRecorder = new AudioRecord(mAudioSource, mSampleRate, mChannelConfig, mAudioFormat, minBufferSize);

            int i = 0;
            audioRecorder.startRecording();
            while (recording) {
                Log.d(TAG, "record() is recording now: filePCM.length() = " + audioFile.length() + ", inside while loop");
                // AudioRecord.read returns the count read, or a negative error code, and a
                // negative code makes the inner loop write nothing.
                int numberOfShort = audioRecorder.read(rawData, 0, minBufferSize);
                for (i = 0; i < numberOfShort; i++) {

                    cos.writeShort(rawData[i]);
                    osw2.writeShort(rawData[i]);
                }
            }
            Log.d(TAG, "record() finished recording: filePCM.length() = " + audioFile.length());
            audioRecorder.stop();
            audioRecorder.release();
            // Closing the wrappers flushes their buffers into the files; the finally block closes
            // the file streams as well if an exception skipped this.
            osw2.close();
            cos.close();
            Log.d(TAG, "record() end: filePCM.length() = " + audioFile.length());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(osw);
        }
    }


    @Override
    public void startPlaying2() {

        if (!playing) {
            startPlayback();
        }
    }

    @Override
    public void stopPlaying() {
        // The player is stopped only while playing, but the flag is cleared in every case.
        if (player != null && playing) {
            player.stop();
        }
        playing = false;

        if (recording) {
            Log.d(TAG, "onStopButtonClicked() during recording");
            recording = false;
            // Instead of joining, saving is posted 200 ms later on the looper of the calling
            // thread, leaving time for the recording loop to end.
            new Handler().postDelayed(new SaveRecordingRunnable(this), 200);
        }
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean hasPlayingAudioEnded() {
        return !playing;
    }

    /**
     * temp.wav is read fully into memory, then written to sentFile after a 44-byte header. A read
     * error ends the copy early, and the bytes read so far are still written.
     */
    void writeWavFile(File sentFile) {
        try {
            short mNumberOfChannels = 1;
            int mSampleRate = 11025;
            short mBitsPerSample = 16;

            long totalAudioLen = 0;
            long longSampleRate = mSampleRate;
            // For 16 bits, 11025 Hz and one channel: byteRate = 16 * 11025 * 1 / 8 = 22050 bytes
            // per second, and block = 1 * 16 / 8 = 2 bytes per sample frame.
            long byteRate = mBitsPerSample * mSampleRate * mNumberOfChannels / 8;
            int block = (int) (mNumberOfChannels * mBitsPerSample / 8);

            FileInputStream in = new FileInputStream(new File(getActivity().getFilesDir(), "temp.wav"));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            Log.d(TAG, "createFinalWAVAudioFileForServer() about to allocate new buffer, buf");
            try {
                for (int readNum; (readNum = in.read(buf)) != -1; ) {
                    bos.write(buf, 0, readNum);
                }
            } catch (IOException ex) {

            }
            in.close();

            byte[] audioData = bos.toByteArray();

            totalAudioLen = audioData.length;

            // The RIFF size counts everything after its own 8 bytes: the 36 header bytes that
            // follow plus the data. Example: 22050 bytes of audio give 22086.
            long totalDataLen = totalAudioLen + 36;

            FileOutputStream fos = new FileOutputStream(sentFile);
            BufferedOutputStream bos2 = new BufferedOutputStream(fos);
            DataOutputStream os = new DataOutputStream(bos2);

            // Multi-byte header fields are little-endian, through the two helpers below.
            os.writeBytes("RIFF");
            os.write(intToLittleEndian((int) totalDataLen), 0, 4);
            os.writeBytes("WAVE");
            os.writeBytes("fmt ");
            os.write(intToLittleEndian((int) 16), 0, 4);//Length of format data
            os.write(shortToLittleEndian((short) 1), 0, 2);//Type of format (1=PCM)
            os.write(shortToLittleEndian((short) mNumberOfChannels), 0, 2);// Number of Channels
            os.write(intToLittleEndian((int) longSampleRate), 0, 4);// Sample Rate
            os.write(intToLittleEndian((int) byteRate), 0, 4);// Byte Rate
            os.write(shortToLittleEndian((short) block), 0, 2);// Block Align
            os.write(shortToLittleEndian((short) mBitsPerSample), 0, 2);// Bits Per Sample
            os.writeBytes("data");
            os.write(intToLittleEndian((int) totalAudioLen), 0, 4);// Data Length
            os.write(audioData);
            os.flush();
            os.close();

            Log.d(TAG, "createFinalWAVAudioFileForServer() Saved new recording to disk: " + sentFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: 0x12345678 gives the bytes 78 56 34 12.
     */
    private static byte[] intToLittleEndian(int numero) {
        byte[] b = new byte[4];
        b[0] = (byte) (numero & 0x00FF);
        b[1] = (byte) ((numero >> 8) & 0x000000FF);
        b[2] = (byte) ((numero >> 16) & 0x000000FF);
        b[3] = (byte) ((numero >> 24) & 0x000000FF);
        return b;
    }

    /**
     * The short is widened to int before the shift, and masking keeps one byte each. Example:
     * (short) -2, which is 0xFFFE, gives FE FF.
     */
    public static byte[] shortToLittleEndian(short s) {
        return new byte[]{(byte) (s & 0x00FF), (byte) ((s >>> 8) & 0x00FF)};
    }

    /**
     * Lets a finally block close streams that may be null or already closed without throwing.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The same handler serves both layouts; the view id tells which switch changed.
        switch (buttonView.getId()) {
            case R.id.fragment_call_forward_switch:
                if (toggle.isChecked()) {
                    forwardNumberEdit.setError(null);
                    forwardContainer.setVisibility(View.VISIBLE);
                } else {
                    ((NumberEditionCallbacks) getActivity()).onCallForwardingChanged("null");
                    number.getNumberSettings().setCallForwardingNumber("null");
                    forwardContainer.setVisibility(View.GONE);
                }
                break;
            case R.id.fragment_voice_mail_switch:

                if (toggle.isChecked()) {
                    recordView = new VoiceRecordView(getActivity());
                    recordView.setListener(this);
                    container.addView(recordView);
                } else {

                    // Clearing `recording` ends any running record loop. Deleting the three files
                    // means bindViews will not find a greeting the next time.
                    recording = false;
                    number.getNumberSettings().setVoiceMailEnabled(false);
                    container.removeView(recordView);
                    File sentFile = new File(getActivity().getFilesDir(), "temp_server.wav");
                    sentFile.delete();
                    File audioFile = new File(getActivity().getFilesDir(), "temp.wav");
                    audioFile.delete();
                    File audioFile2 = new File(getActivity().getFilesDir(), "temp_pcm.wav");
                    audioFile2.delete();
                }

                break;
            default:
                break;
        }
    }
}
