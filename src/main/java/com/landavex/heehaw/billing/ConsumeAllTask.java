/*
 * Consumes each given purchase in turn through the client on whatever thread runs this task,
 * collecting one result per item. It then tells the client the task is done and posts the results
 * through the handler to whichever listeners are set. The handler decides which thread the
 * listeners run on.
 */
package com.landavex.heehaw.billing;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class ConsumeAllTask implements Runnable {
    final BillingClient client;
    final List purchases;
    final OnBatchConsumeListener batchListener;
    final OnSingleConsumeListener singleListener;
    final Handler handler;

    ConsumeAllTask(BillingClient client, List purchases, OnSingleConsumeListener listener, Handler handler, OnBatchConsumeListener batchListener) {
        this.client = client;
        this.purchases = purchases;
        this.singleListener = listener;
        this.handler = handler;
        this.batchListener = batchListener;
    }

    public void run() {
        List results = new ArrayList();
        // A failed consume does not stop the loop. The exception's result fills that item's slot,
        // so results stay index-aligned with purchases: item 2 failing puts its error at index 2.
        for (SkuDetailsItem purchase : (List<SkuDetailsItem>) this.purchases) {
            try {
                this.client.consume(purchase);
                // A successful item gets a Purchase built with code 0 and a message naming its
                // sku.
                results.add(new Purchase(0, "Successful consume of sku " + purchase.getSku()));
            } catch (BillingException e) {
                results.add(e.getResult());
            }
        }
        // The client is told the task is done before any listener is notified, whether the items
        // succeeded or failed.
        this.client.notifyTaskDone();
        // Nothing is posted once the client is disposed. Each non-null listener gets its own
        // posted notifier, and both share the same results list.
        if (!this.client.disposed && this.singleListener != null) {
            this.handler.post(new ConsumeSingleNotifier(this, results));
        }
        if (!this.client.disposed && this.batchListener != null) {
            this.handler.post(new ConsumeResultNotifier(this, results));
        }
    }
}
