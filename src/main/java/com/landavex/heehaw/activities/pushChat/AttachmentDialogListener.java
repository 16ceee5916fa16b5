/*
 * Routes the choice from the gallery attachment dialog back to the conversation screen: item index
 * 0 picks an image, and any other index picks a video.
 */
package com.landavex.heehaw.activities.pushChat;

import android.content.DialogInterface;

class AttachmentDialogListener implements DialogInterface.OnClickListener {
    final ConversationActivity activity;

    AttachmentDialogListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == 0) {
            activity.pickImageFromGallery();
        } else {
            activity.pickVideoFromGallery();
        }

    }
}
