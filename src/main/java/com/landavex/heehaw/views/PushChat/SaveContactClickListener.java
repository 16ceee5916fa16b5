/*
 * Asks the user to confirm before saving a contact message. A tap shows a confirmation dialog with
 * localized title and text, and the SaveContactCallback given to it does the saving or dismissal.
 */
package com.landavex.heehaw.views.PushChat;

import android.view.View;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.hmp.release.R;

class SaveContactClickListener implements View.OnClickListener{

    final ContactMessageItemView itemView;

    SaveContactClickListener(ContactMessageItemView itemView){
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        DialogManager.showConfirmation(
                itemView.getContext(),
                itemView.getContext().getString(R.string.save_contact_confirm_title),
                itemView.getContext().getString(R.string.save_contact_confirm_text),
                new SaveContactCallback(this)
        );
    }

}
