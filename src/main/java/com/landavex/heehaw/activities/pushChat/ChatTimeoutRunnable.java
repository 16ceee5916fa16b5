/*
 * Deferred task that, when run, shows the generic server error dialog on the add-chat screen using
 * its string resources; it reads no other state.
 */
package com.landavex.heehaw.activities.pushChat;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.hmp.release.R;

class ChatTimeoutRunnable implements Runnable {
    final AddChatActivity activity;

    ChatTimeoutRunnable(AddChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DialogManager.showErrorDialog(activity, activity.getString(R.string.oops),
                activity.getString(R.string.error_generic_server));
    }
}
