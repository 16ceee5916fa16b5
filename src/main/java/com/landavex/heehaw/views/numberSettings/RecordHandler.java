/*
 * Handler that resets VoiceRecordView's buttons and interrupts its progress thread when any
 * message arrives, and stops an ongoing recording through the listener. Both ProgressUpdater and
 * the stop button post to it. As a result, the button changes run on the thread whose Looper the
 * handler was bound to.
 */
package com.landavex.heehaw.views.numberSettings;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class RecordHandler extends Handler {
    final VoiceRecordView recordView;

    RecordHandler(VoiceRecordView view) {
        recordView = view;
    }

    @Override
    public void handleMessage(Message message) {
        Log.d("VoiceRecordView", "mHandler.handleMessage(). Setting Record button to OFF");
        recordView.recordButton.setSelected(false);
        recordView.progressThread.interrupt();
        recordView.playButton.setEnabled(true);
        recordView.recordButton.setEnabled(true);
        // The view calls onRecordClicked both to start and to stop, so calling it only while
        // isRecording is true stops the recording instead of starting a new one.
        if (recordView.listener.isRecording()) {
            Log.d("VoiceRecordView", "mHandler.handleMessage(). onRecordButtonClicked() to save the current audio.");
            recordView.listener.onRecordClicked();
        }
    }
}
