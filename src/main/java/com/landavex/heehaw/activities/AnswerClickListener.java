package com.landavex.heehaw.activities;

import android.view.View;

/**
 * Answer button of a ringing call: silences it, accepts it and hides itself.
 */
class AnswerClickListener implements View.OnClickListener {
    final CallActivity activity;

    AnswerClickListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopRinging();
        activity.twilioManager.answer();
        activity.answerButton.setVisibility(View.GONE);
    }
}
