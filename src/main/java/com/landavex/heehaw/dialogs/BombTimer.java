/*
 * Drives BombDialog's countdown, updating its progress bar and seconds label on each tick and
 * triggering the erase callback when time runs out, unless the user canceled.
 */
package com.landavex.heehaw.dialogs;

import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.Log;

import com.landavex.hmp.release.R;

class BombTimer extends CountDownTimer {

    final BombDialog dialog;

    BombTimer(BombDialog dialog, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.dialog = dialog;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Elapsed time: with 12000 ms left, progress is 15000 - 12000 = 3000.
        dialog.progressBar.setProgress(Math.round(BombDialog.MILLIS - millisUntilFinished));
        final Resources resources = dialog.getContext().getResources();
        // Rounds up to whole seconds: 14999 ms left shows 15, and 999 ms left shows 1.
        int s = (int) (millisUntilFinished / 1000) + 1;
        dialog.infoText.setText(resources.getString(R.string.dialog_bomb_text, resources.getQuantityString(R.plurals.dialog_bomb_seconds, s, s)));
    }

    @Override
    public void onFinish() {
        // Clears the dialog's timer reference.
        dialog.countDownTimer.cancel();
        dialog.countDownTimer = null;
        Log.d(BombDialog.TAG, "Timer finished. isUserCanceled => " + dialog.userCanceled);

        if (!dialog.userCanceled) {
            // Passes null as the view, so the listener must handle a missing view.
            dialog.listener.onEraseClicked(null);
        }

    }
}
