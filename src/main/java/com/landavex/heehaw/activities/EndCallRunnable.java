package com.landavex.heehaw.activities;

import android.view.View;
import android.widget.Toast;

import com.landavex.hmp.release.R;

/**
 * Closes the call screen, showing the failure text first when the call ended on an error.
 */
class EndCallRunnable implements Runnable {
    final CallActivity activity;
    final boolean showError;

    EndCallRunnable(CallActivity activity, boolean showError) {
        this.activity = activity;
        this.showError = showError;
    }

    @Override
    public void run() {
        if (showError) {
            activity.errorText.setText(R.string.call_failed);
            activity.errorText.setVisibility(View.VISIBLE);
            Toast.makeText(activity, R.string.call_failed, Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }
}
