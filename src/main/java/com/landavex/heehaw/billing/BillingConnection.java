/*
 * Receives the binding that BillingHelper.startSetup asks for and finishes setup on it: it stores
 * the service on the client, asks whether in-app items are supported, sets setupDone from the
 * answer and passes the outcome to the listener.
 */
package com.landavex.heehaw.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to Play's billing service. Once connected it checks in-app billing v3 support and
 * reports the setup result.
 */
class BillingConnection implements ServiceConnection {
    final BillingClient client;
    final OnResultListener listener;

    BillingConnection(BillingClient client, OnResultListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.logDebug("Billing service disconnected.");
        // setupDone is left as it was; only the service reference is dropped.
        client.service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A connection that arrives after dispose is ignored, so a disposed helper gets no service
        // back and the listener is not called.
        if (client.disposed) {
            return;
        }
        client.service = IInAppBillingService.Stub.asInterface(binder);
        Purchase result;
        try {
            if (client.service == null) {
                result = new Purchase(3, "Billing service unavailable on device.");
            } else {
                int response = client.service.isBillingSupported(3, client.context.getPackageName(),
                        BillingClient.ITEM_TYPE_INAPP);
                // Example: a reply of 3 leaves setupDone false and reports 3 with the error
                // message; only 0 marks setup done.
                client.setupDone = response == 0;
                result = new Purchase(response, client.setupDone ? "Setup successful." : "Error checking for billing v3 support.");
            }
        } catch (RemoteException e) {
            result = new Purchase(-1001, "RemoteException while setting up in-app billing.");
        }
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
