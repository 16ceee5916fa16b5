package com.pelvonia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * When the network comes back, restarts the chat socket of a session that was started and not
 * stopped, which also fetches the roster and the events missed meanwhile.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected() || !PelvoniaApp.isRegisterUser(context)
                || !new ChatPreferences(context).isUserRegister()) {
            return;
        }
        CommunicationManager communicationManager = PelvoniaApp.with(context).getBaseManager().getCommunicationManager();
        if (communicationManager.isConnected()) {
            communicationManager.start();
        }
    }
}
