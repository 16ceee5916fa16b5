/*
 * Deferred scroll for a fresh load: it selects row count minus unread (40 messages with 5 unread
 * gives 35) and hides the history header when fewer than a page were loaded.
 */
package com.landavex.heehaw.activities.pushChat;

class ScrollToUnreadRunnable implements Runnable {
    final ConversationActivity activity;
    final int unreadCount;

    ScrollToUnreadRunnable(ConversationActivity activity, int unreadCount) {
        this.activity = activity;
        this.unreadCount = unreadCount;
    }

    @Override
    public void run() {
        activity.messagesList.setSelection(activity.messagesCursor.getCount() -
                this.unreadCount);

        if (activity.messagesCursor.getCount() < activity.pageSize) {
            activity.headerView.hide();
        }
    }
}
