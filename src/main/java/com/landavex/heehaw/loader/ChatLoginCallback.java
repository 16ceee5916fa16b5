/*
 * Handles the result of a chat login started by UserStatusLoader.loginChat. On success it starts
 * the SDK's communication manager, records that chat is activated, and stores the jid and user
 * name on the saved user. On error it sends the error to the crash reporter.
 */
package com.landavex.heehaw.loader;

import android.preference.PreferenceManager;

import com.crash.reporting.CrashReporter;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.push.ChatNotifier;
import com.pelvonia.sdk.Callbacks.GenericCallback;
import com.pelvonia.sdk.PelvoniaApp;
import com.pelvonia.sdk.PelvoniaError;

class ChatLoginCallback implements GenericCallback {
    final String chatJid;
    final String chatUserName;
    final UserStatusLoader loader;

    ChatLoginCallback(UserStatusLoader loader, String jid, String userName) {
        this.loader = loader;
        this.chatJid = jid;
        this.chatUserName = userName;
    }

    @Override
    public void onSuccess() {
        this.loader.preferences = PreferenceManager.getDefaultSharedPreferences(this.loader.getContext());
        PelvoniaApp.with(this.loader.getContext()).getBaseManager().getCommunicationManager().start();
        // PelvoniaBuildCallback reads this flag to decide whether a later login can be skipped.
        // commit writes it synchronously.
        this.loader.preferences.edit().putBoolean("isChatActivated", true).commit();
        HeeHaw.getDataStore().getUser(this.loader.getContext()).setChatJid(this.chatJid);
        HeeHaw.getDataStore().getUser(this.loader.getContext()).setChatUserName(this.chatUserName);
        // The returned instance is ignored; the call is made only for its effect.
        ChatNotifier.getInstance(this.loader.getContext());
    }

    @Override
    public void onError(PelvoniaError pelvoniaError) {
        CrashReporter.report(pelvoniaError);
    }
}
