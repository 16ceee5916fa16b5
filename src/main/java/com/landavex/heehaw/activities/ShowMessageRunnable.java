package com.landavex.heehaw.activities;

/**
 * Shows a call status message in the status line under the caller.
 */
class ShowMessageRunnable implements Runnable {
    final CallActivity activity;
    final String message;

    ShowMessageRunnable(CallActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.callingView.setText(message);
    }
}
