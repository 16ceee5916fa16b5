package com.landavex.heehaw.activities;

import android.view.View;

/**
 * Hang-up button: silences a ringing call first, then ends the call.
 */
class HangUpClickListener implements View.OnClickListener {
    final CallActivity activity;

    HangUpClickListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopRinging();
        activity.hangUp();
    }
}
