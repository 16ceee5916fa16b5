/*
 * Handles the credits prompt from DialogManager.showCreditsPrompt: OK opens the store for credits
 * or the purchase flow, and cancel just closes the prompt.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.content.Intent;

import com.landavex.heehaw.activities.PurchaseFlowActivity;
import com.landavex.heehaw.activities.StoreActivity;

final class CreditsPromptListener implements ConfirmationListener {

    final Context context;
    final boolean openStore;

    CreditsPromptListener(Context context, boolean openStore) {
        this.context = context;
        this.openStore = openStore;
    }

    @Override
    public void onConfirm() {
        Intent i = new Intent(context, PurchaseFlowActivity.class);
        // When openStore is true, the store activity replaces the purchase flow and the
        // credits-purchase extra is set.
        if (openStore) {
            i = new Intent(context, StoreActivity.class);
            i.putExtra("keyPurchaseCredits", true);
        }
        context.startActivity(i);
        // Closes whichever dialog DialogManager currently holds.
        DialogManager.dismissDialog();
    }

    @Override
    public void onCancel2() {
        DialogManager.dismissDialog();
    }
}
