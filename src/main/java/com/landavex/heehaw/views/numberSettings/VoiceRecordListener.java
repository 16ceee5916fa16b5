/*
 * Work the voice recorder view hands to its owner: toggling recording, controlling playback, and
 * reporting recording and playback state.
 */
package com.landavex.heehaw.views.numberSettings;

public interface VoiceRecordListener {
    void onRecordClicked();

    void startPlaying2();

    void stopPlaying();

    boolean isRecording();

    boolean hasPlayingAudioEnded();
}
