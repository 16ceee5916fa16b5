package com.pelvonia.sdk;

/**
 * This interface extends from the basic sdk callback and adds a callback for changes on the
 * status of messages.
 * 
 */
interface MessagesCallback extends BaseCallback {

    /**
     * Called when the status of a message changes.
     * 
     * @param model holds the information about the message status change
     */
    public void onMessageStatus(MessageStatusModel model);

}
