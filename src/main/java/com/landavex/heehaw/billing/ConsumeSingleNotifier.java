package com.landavex.heehaw.billing;

import java.util.List;

class ConsumeSingleNotifier implements Runnable {
    final ConsumeAllTask task;
    final List results;

    ConsumeSingleNotifier(ConsumeAllTask task, List results) {
        this.task = task;
        this.results = results;
    }

    /**
     * A single consume runs as a batch of one, so the first item and result are the ones.
     */
    public void run() {
        this.task.singleListener.onConsumed((SkuDetailsItem) this.task.purchases.get(0), (Purchase) this.results.get(0));
    }
}
