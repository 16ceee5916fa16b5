/*
 * Called when the user presses buy more in WalletDialog.
 */
package com.landavex.heehaw.dialogs;

public interface WalletDialogListener {
    void onBuyMore();
}
