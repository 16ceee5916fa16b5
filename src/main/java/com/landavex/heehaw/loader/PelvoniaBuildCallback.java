/*
 * Receives the result of the push SDK build started in UserStatusLoader. It saves the SDK device
 * id as the push token, then logs the saved user into chat unless chat is already active and the
 * registration state lets the login be skipped. Build errors go to the crash reporter.
 */
package com.landavex.heehaw.loader;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.crash.reporting.CrashReporter;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.model.User;
import com.pelvonia.sdk.Callbacks.PelvoniaAppbuildAsyncCallback;
import com.pelvonia.sdk.ChatPreferences;
import com.pelvonia.sdk.PelvoniaApp;
import com.pelvonia.sdk.PelvoniaError;

class PelvoniaBuildCallback implements PelvoniaAppbuildAsyncCallback {
    final UserStatusLoader loader;

    PelvoniaBuildCallback(UserStatusLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onPelvoniaAppBuild(PelvoniaApp pelvoniaApp) {
        this.loader.preferences = PreferenceManager.getDefaultSharedPreferences(this.loader.getContext());
        // ProductPurchaseLoader reads this prefsPushToken entry and sends it with purchases.
        this.loader.preferences.edit().putString("prefsPushToken", pelvoniaApp.getDeviceId()).commit();
        User user = HeeHaw.getDataStore().getUser(this.loader.getContext());
        ChatPreferences cp = new ChatPreferences(this.loader.getContext());
        // A missing user or an empty chat jid never triggers a login.
        if (user != null && !TextUtils.isEmpty(user.getChatJid())) {
            // Skip the chat login when chat is already activated and the registration state is consistent
            if (this.loader.preferences.getBoolean("isChatActivated", false) && (cp.isUserRegister() || !PelvoniaApp.isRegisterUser(this.loader.getContext()))) {
                return;
            }
            // The user's push token is passed as loginChat's password argument.
            this.loader.loginChat(user.getChatJid(), user.getPushToken(), user.getChatUserName());
        }
    }

    @Override
    public void onError(PelvoniaError pelvoniaError) {
        CrashReporter.report(pelvoniaError);
    }
}
