/*
 * Delivers the refresh task's result and inventory to its listener on the handler's thread. The
 * inventory is null when the query failed.
 */
package com.landavex.heehaw.billing;

class InventoryResultNotifier implements Runnable {
    final InventoryRefreshTask task;
    final Purchase result;
    final Inventory inventory;

    InventoryResultNotifier(InventoryRefreshTask task, Purchase result, Inventory inventory) {
        this.task = task;
        this.result = result;
        this.inventory = inventory;
    }

    public void run() {
        this.task.listener.onInventoryResult(this.result, this.inventory);
    }
}
