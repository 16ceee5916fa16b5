/*
 * Queries the client's inventory for the given skus, optionally forcing a refresh. It then marks
 * the task done and posts the result and inventory through the handler to the listener.
 */
package com.landavex.heehaw.billing;

import android.os.Handler;

import java.util.List;

class InventoryRefreshTask implements Runnable {
    final BillingClient client;
    final List skus;
    final OnInventoryListener listener;
    final Handler handler;
    final boolean forceRefresh;

    InventoryRefreshTask(BillingClient client, boolean forceRefresh, List skus, OnInventoryListener listener, Handler handler) {
        this.client = client;
        this.forceRefresh = forceRefresh;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    public void run() {
        // Starts as a success result with code 0. A BillingException replaces it and leaves the
        // inventory null, so listeners must check the result before using the inventory.
        Purchase result = new Purchase(0, "Inventory refresh successful.");
        Inventory inventory = null;
        try {
            inventory = client.queryInventory(forceRefresh, skus);
        } catch (BillingException e) {
            result = e.getResult();
        }
        client.notifyTaskDone();
        // Nothing is posted after the client is disposed or when no listener is set.
        if (!client.disposed && this.listener != null) {
            this.handler.post(new InventoryResultNotifier(this, result, inventory));
        }
    }
}
