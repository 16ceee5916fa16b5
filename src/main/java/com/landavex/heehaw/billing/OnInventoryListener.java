/*
 * Callback receiving an inventory refresh result and the inventory, null on failure.
 */
package com.landavex.heehaw.billing;

public interface OnInventoryListener {
    void onInventoryResult(Purchase result, Inventory inventory);
}
