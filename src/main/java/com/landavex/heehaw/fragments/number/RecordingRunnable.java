/*
 * The recording thread's body: it sets the owner's `recording` flag, then records until another
 * path clears that flag.
 */
package com.landavex.heehaw.fragments.number;

class RecordingRunnable implements Runnable {

    final CallSettingsFragment owner;

    RecordingRunnable(final CallSettingsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.recording = true;
        owner.recordAudio();
    }
}
