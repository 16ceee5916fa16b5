/*
 * Clears the owning CallSettingsFragment's `playing` flag when playback ends, so
 * hasPlayingAudioEnded returns true and startPlaying2 can play again.
 */
package com.landavex.heehaw.fragments.number;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final CallSettingsFragment owner;

    PlaybackCompletionListener(final CallSettingsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        System.out.println("startPlaying(). onCompletion()");
        owner.playing = false;
    }
}
