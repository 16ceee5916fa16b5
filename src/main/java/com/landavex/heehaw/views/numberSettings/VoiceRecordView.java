/*
 * Record, play and stop buttons with a 15-step progress bar for a short voice clip; the audio work
 * itself is done by a VoiceRecordListener. Each record or play press starts a new ProgressUpdater
 * thread that ticks the bar once a second. A stop press, a full bar or the end of playback posts
 * an empty message to RecordHandler, which resets the buttons and interrupts that thread. The
 * package-private fields are read and written by those two helpers, so audioPlaying and
 * progressBar are shared across threads. Clicks are ignored until setListener has been called.
 */
package com.landavex.heehaw.views.numberSettings;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.landavex.hmp.release.R;

import java.io.File;

public class VoiceRecordView extends RelativeLayout implements View.OnClickListener {
    ImageView playButton;
    ImageView recordButton;
    private ImageView stopButton;
    ProgressBar progressBar;
    VoiceRecordListener listener;
    boolean audioPlaying;
    /**
     * Holds the newest progress thread; the stop paths interrupt whichever thread it holds at the
     * time.
     */
    Thread progressThread;
    /**
     * The field initializer runs RecordHandler's implicit no-argument Handler constructor, so the
     * handler binds to the Looper of the thread that constructs the view.
     */
    Handler handler = new RecordHandler(this);

    public void setListener(VoiceRecordListener listener) {
        this.listener = listener;
    }

    public VoiceRecordView(Context context) {
        this(context, null);
    }

    public VoiceRecordView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VoiceRecordView(final Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initViews();
        setListeners();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_voice_record, this, true);
        recordButton = (ImageView) findViewById(R.id.view_voice_record_bt_record);
        playButton = (ImageView) findViewById(R.id.view_voice_record_bt_play);
        stopButton = (ImageView) findViewById(R.id.view_voice_record_bt_stop);
        progressBar = (ProgressBar) findViewById(R.id.view_voice_record_progressbar);
        // A maximum of 15, with one tick a second in ProgressUpdater, limits the progress display
        // to about 15 seconds.
        progressBar.setMax(15);
    }

    public void setListeners() {
        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    /**
     * Returns the buttons to idle: record unselected, play and stop enabled. The progress thread
     * and the bar are left as they are.
     */
    public void resetButtons() {
        recordButton.setSelected(false);
        playButton.setEnabled(true);
        stopButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            switch (view.getId()) {
                case R.id.view_voice_record_bt_record:
                    // An unselected record button means idle, so this press starts a session:
                    // select the button, zero the bar and start a new ticker thread.
                    if (!recordButton.isSelected()) {
                        Log.d("VoiceRecordView", "onClick() 1 mAudioRecordCircularButton.isSelected() = " + recordButton.isSelected());
                        recordButton.setSelected(true);
                        progressBar.setProgress(0);
                        restartProgressTimer();
                    } else {
                        // A second press ends the session: deselect, interrupt the ticker and
                        // enable play again.
                        Log.d("VoiceRecordView", "onClick() 2 mAudioRecordCircularButton.isSelected() = " + recordButton.isSelected());
                        recordButton.setSelected(false);
                        progressThread.interrupt();
                        playButton.setEnabled(true);
                    }
                    // The listener is told on both presses, so onRecordClicked works as a
                    // start/stop toggle that follows the button state.
                    this.listener.onRecordClicked();
                    break;
                case R.id.view_voice_record_bt_play:
                    Log.d("VoiceRecordView", "onClick() 3 : view_voice_record_bt_play");
                    // Playback proceeds only if temp_server.wav exists in the app's private files
                    // directory; otherwise the press does nothing.
                    File downloadFolder = new File(getContext().getFilesDir(), "temp_server.wav");
                    if (downloadFolder.exists()) {
                        stopButton.setSelected(true);
                        // While audio plays, play and record stay disabled, and audioPlaying lets
                        // ProgressUpdater poll hasPlayingAudioEnded; RecordHandler enables both
                        // buttons again.
                        playButton.setEnabled(false);
                        this.listener.startPlaying2();
                        recordButton.setEnabled(false);
                        this.audioPlaying = true;
                        progressBar.setProgress(0);
                        restartProgressTimer();
                        return;
                    }
                    return;

                case R.id.view_voice_record_bt_stop:
                    // Stop acts only during a recording or a playback. It stops playback through
                    // the listener and posts message 0, so RecordHandler resets the buttons and
                    // ends a recording that is still running; then it clears the flag and the bar.
                    if (listener.isRecording() || this.audioPlaying) {
                        Log.d("VoiceRecordView", "onClick() 4 : view_voice_record_bt_stop");
                        this.listener.stopPlaying();
                        recordButton.setEnabled(true);
                        handler.sendEmptyMessage(0);
                        this.audioPlaying = false;
                        progressBar.setProgress(0);
                        progressThread.interrupt();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Each call starts a new thread and keeps only the newest one in progressThread.
     */
    private void restartProgressTimer() {
        Log.d("VoiceRecordView", "restartProgressBarUpdateTimerThread() called");
        progressThread = new Thread(new ProgressUpdater(this));
        progressThread.start();
    }
}
