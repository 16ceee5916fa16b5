/*
 * Finishes chat activation after the SDK reports the result. On success it starts the chat
 * connection, creates the chat notifier, saves the activated flag and the chat id and name, then
 * switches the fragment to its chat list. On failure it shows a toast. Success work runs only
 * while the fragment is still attached, since it needs the fragment's activity and views.
 */
package com.landavex.heehaw.fragments;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.push.ChatNotifier;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.Callbacks.GenericCallback;
import com.pelvonia.sdk.PelvoniaApp;
import com.pelvonia.sdk.PelvoniaError;

import android.widget.Toast;

class ChatActivationCallback implements GenericCallback {
    final AboutFragment fragment;
    final String chatJid;
    final String chatUserName;

    ChatActivationCallback(AboutFragment fragment , String chatJid, String chatUserName) {
        this.fragment = fragment;
        this.chatJid = chatJid;
        this.chatUserName = chatUserName;
    }

    @Override
    public void onSuccess() {
        // If the fragment is detached, nothing here runs, including the loading-dialog dismissal
        // that onError does unconditionally.
        if (fragment.isAdded()) {
            PelvoniaApp.with(fragment.getActivity()).getBaseManager().getCommunicationManager().start();
            // As after the login at start: chat events get their notifier now, not only once a
            // conversation is opened.
            ChatNotifier.getInstance(fragment.getActivity().getApplicationContext());
            // commit() writes the preference synchronously, so the flag is stored before the
            // screen switches to the chat list.
            fragment.prefs.edit().putBoolean("isChatActivated", true).commit();
            HeeHaw.getDataStore().getUser(fragment.getActivity()).setChatJid(chatJid);
            HeeHaw.getDataStore().getUser(fragment.getActivity()).setChatUserName(chatUserName);
            // The label reads the name back from the stored user, so the two setters above must
            // run first.
            fragment.chatIdLabel.setText(fragment.getString(R.string.your_chat_id, HeeHaw.getDataStore().getUser(fragment.getActivity()).getChatUserName()));
            fragment.showChatList();

            // The options menu is rebuilt so it is recreated after the activation state has
            // changed.
            fragment.getActivity().invalidateOptionsMenu();

            DialogManager.dismissDialog();
        }
    }

    @Override
    public void onError(PelvoniaError error) {
        DialogManager.dismissDialog();
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(), R.string.chat_dialog_error_text, Toast.LENGTH_LONG).show();
        }
    }
}
