/*
 * Click handler for the add-chat screen that passes the activity to the shared invite helper, so a
 * tap starts sharing an invitation.
 */
package com.landavex.heehaw.activities.pushChat;

import android.view.View;

import com.landavex.heehaw.helpers.AppUtils;

class ChatIdClickListener implements View.OnClickListener {
    final AddChatActivity activity;

    ChatIdClickListener(AddChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        AppUtils.shareInvite(activity);
    }
}
