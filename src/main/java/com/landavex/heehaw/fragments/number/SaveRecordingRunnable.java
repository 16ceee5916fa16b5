/*
 * Posted by stopPlaying with a 200 ms delay after it clears `recording`. It writes temp_server.wav
 * from the raw samples in temp.wav.
 */
package com.landavex.heehaw.fragments.number;

import android.util.Log;

import java.io.File;

class SaveRecordingRunnable implements Runnable {

    final CallSettingsFragment owner;

    SaveRecordingRunnable(final CallSettingsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.d(CallSettingsFragment.TAG, "onStopButtonClicked() now saving recording to disk");
        owner.writeWavFile(new File(owner.getActivity().getFilesDir(), "temp_server.wav"));
    }
}
