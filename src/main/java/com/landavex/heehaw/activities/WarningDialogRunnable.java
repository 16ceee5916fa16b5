/*
 * Shows an error dialog on the StoreActivity, titled with the warning string and carrying the
 * given message. It is wrapped in a Runnable so it can be handed to whatever runs it.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.hmp.release.R;

class WarningDialogRunnable implements Runnable {
    final StoreActivity activity;
    final String message;

    WarningDialogRunnable(StoreActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        DialogManager.showErrorDialog(activity, this.activity.getString(R.string.warning), message);
    }
}
