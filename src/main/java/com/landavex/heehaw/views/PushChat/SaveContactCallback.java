/*
 * Handles the answer to the save-contact confirmation dialog, using the item view reached through
 * the click listener that created this callback.
 */
package com.landavex.heehaw.views.PushChat;

import com.landavex.heehaw.dialogs.ConfirmationListener;
import com.landavex.heehaw.dialogs.DialogManager;

class SaveContactCallback implements ConfirmationListener {

    final SaveContactClickListener clickListener;

    SaveContactCallback(SaveContactClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public void onConfirm() {
        // Confirming saves the contact message's vCard through the item view, then closes the
        // dialog.
        clickListener.itemView.saveContact(clickListener.itemView.contactMessage.getvCard());
        DialogManager.dismissDialog();
    }

    @Override
    public void onCancel2() {
        // Cancelling only closes the dialog; nothing is saved.
        DialogManager.dismissDialog();
    }
}
