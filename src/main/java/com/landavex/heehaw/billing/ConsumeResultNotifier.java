/*
 * Runs on the handler's thread and passes the task's original purchase list, with the results in
 * matching order, to the batch listener.
 */
package com.landavex.heehaw.billing;

import java.util.List;

class ConsumeResultNotifier implements Runnable {
    final ConsumeAllTask task;
    final List results;

    ConsumeResultNotifier(ConsumeAllTask task, List results) {
        this.task = task;
        this.results = results;
    }

    public void run() {
        this.task.batchListener.onConsumedAll(this.task.purchases, this.results);
    }
}
