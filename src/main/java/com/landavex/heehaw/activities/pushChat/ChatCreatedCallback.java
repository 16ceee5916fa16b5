/*
 * Handles the result of creating a chat from the add-chat screen. Both outcomes first dismiss the
 * progress dialog. On success it opens the conversation with the chosen user passed as an extra
 * and finishes the add-chat screen; an error only dismisses the dialog.
 */
package com.landavex.heehaw.activities.pushChat;

import android.content.Intent;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.model.User;
import com.pelvonia.sdk.Callbacks.GenericCallback;
import com.pelvonia.sdk.PelvoniaError;

class ChatCreatedCallback implements GenericCallback {
    final AddChatActivity activity;
    final User user;

    ChatCreatedCallback(AddChatActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onSuccess() {
        DialogManager.dismissDialog();
        Intent intent = new Intent(activity.getApplicationContext(), ConversationActivity.class);
        intent.putExtra("keyBundleUser", user);
        activity.startActivity(intent);
        activity.finish();

    }

    @Override
    public void onError(PelvoniaError error) {
        DialogManager.dismissDialog();
    }
}
