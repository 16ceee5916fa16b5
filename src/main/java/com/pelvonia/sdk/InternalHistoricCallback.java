package com.pelvonia.sdk;

/**
 * Internal interface of historic callback.
 */
interface InternalHistoricCallback extends BaseCallback {
    /**
     * Method called when the messages historic is available.
     *
     * @param messagesHistoricModel  - the received historic.
     */
    void onHistoricAvailable(MessagesHistoricModel messagesHistoricModel);

    /**
     * Method called when there is no more messages for this contact.
     */
    void onNoMoreMessages();
}
