/*
 * Called when the user presses buy in PurchaseDialog.
 */
package com.landavex.heehaw.dialogs;

public interface PurchaseDialogListener {
    void onBuy();
}
