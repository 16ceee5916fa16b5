/*
 * Deferred scroll posted after older messages load: it selects the list row whose index equals the
 * number of messages just read.
 */
package com.landavex.heehaw.activities.pushChat;

class ScrollToPositionRunnable implements Runnable {
    final ConversationActivity activity;
    final int position;

    ScrollToPositionRunnable(ConversationActivity activity, int amountRead) {
        this.activity = activity;
        this.position = amountRead;
    }

    @Override
    public void run() {
        activity.messagesList.setSelection(position);
    }
}
