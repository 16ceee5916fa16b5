/*
 * Plays a voicemail from a URL with a fresh MediaPlayer per play call, showing an info dialog
 * during playback and dismissing it on completion, error or stop. The hosting
 * HistoryDetailActivity calls onStop through the pause listener registered in the constructor, and
 * the static isPlaying flag is shared by all instances.
 */
package com.landavex.heehaw.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.landavex.heehaw.activities.HistoryDetailActivity;
import com.landavex.heehaw.activities.PlaybackCallback;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.hmp.release.R;

public class VoicemailPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, PlaybackCallback {

    private Context context;
    private MediaPlayer player;
    public static boolean isPlaying;

    /**
     * context must be a HistoryDetailActivity, otherwise the cast throws ClassCastException.
     */
    public VoicemailPlayer(Context context) {
        this.context = context;
        ((HistoryDetailActivity) this.context).addPauseListener(this);

    }

    public void play(String url) {
        releasePlayer();
        DialogManager.showInfoDialog(context);
        isPlaying = true;
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        try {
            // Some Url link
            player.setDataSource(url + "?." + "wav");
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once; playback starts in onPrepared.
            player.prepareAsync();
            player.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            DialogManager.dismissDialog();
        }
    }

    private void releasePlayer() {
        isPlaying = false;
        if (player != null) {
            // pause throws in states that don't allow it, so release still runs in finally and the
            // field is cleared.
            try {
                player.pause();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void onStop() {
        releasePlayer();
        DialogManager.dismissDialog();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlaying = false;
        DialogManager.dismissDialog();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPlaying = false;
        DialogManager.dismissDialog();

        DialogManager.showErrorDialog(context,
                context.getString(R.string.voicemail_playback_failed),
                context.getString(R.string.error_playing_voicemail_audio));

        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }
}
