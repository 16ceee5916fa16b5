/*
 * Background task that advances VoiceRecordView's progress bar by one step a second during
 * recording or playback, and ends the session when the bar fills or playback finishes. It shares
 * the view's progressBar, audioPlaying flag, listener and handler. It passes button cleanup to the
 * handler as an empty message instead of touching the buttons from this thread. The view runs it
 * on a new thread and stops it by interrupting that thread.
 */
package com.landavex.heehaw.views.numberSettings;

import android.util.Log;

class ProgressUpdater implements Runnable {
    final VoiceRecordView recordView;

    ProgressUpdater(VoiceRecordView view) {
        recordView = view;
    }

    @Override
    public void run() {
        // With the view's maximum of 15, the bar fills after about 15 ticks of one second each.
        while (recordView.progressBar.getProgress() <= recordView.progressBar.getMax()) {
            Log.d("VoiceRecordView", "restartProgressBarUpdateTimerThread().run() inside while loop. mAudioDurationProgressBar.getProgress() = " + recordView.progressBar.getProgress() + ". mAudioDurationProgressBar.getMax() =" + recordView.progressBar.getMax() + " deviceIsPlayingAudio = " + recordView.audioPlaying + " hasPlayingAudioEnded() = " + recordView.listener.hasPlayingAudioEnded());
            recordView.progressBar.setProgress(recordView.progressBar.getProgress() + 1);
            try {
                // An interrupt is how the view stops this task. An interrupt that arrives while
                // the thread is awake sets the flag, so the next sleep throws at once and the
                // thread returns.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            // When the bar is full it is reset and message 0 is posted; RecordHandler then
            // interrupts this thread, which ends the loop at its next sleep.
            if (recordView.progressBar.getProgress() == recordView.progressBar.getMax()) {
                Log.d("VoiceRecordView", "restartProgressBarUpdateTimerThread().run() progress bar maximum reached.");
                recordView.audioPlaying = false;
                recordView.progressBar.setProgress(0);
                recordView.handler.sendEmptyMessage(0);
            }
            // Playback can end before the bar fills, so hasPlayingAudioEnded is polled once per
            // tick while audioPlaying is set.
            if (recordView.audioPlaying && recordView.listener.hasPlayingAudioEnded()) {
                Log.d("VoiceRecordView", "restartProgressBarUpdateTimerThread().run() playing audio has ended.");
                recordView.audioPlaying = false;
                recordView.progressBar.setProgress(0);
                recordView.handler.sendEmptyMessage(0);
            }
        }
    }
}
