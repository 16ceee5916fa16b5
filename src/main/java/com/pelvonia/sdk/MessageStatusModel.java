/*
 * Holds a send reply parsed by Gson: saved_messages as a count and failed_messages as a map whose
 * keys MessageService matches against message ids.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class MessageStatusModel extends BaseModel {

    @SerializedName("saved_messages")
    private int saveMessage;

    /**
     * Null when the reply omits this key; MessageService treats null as no failures.
     */
    @SerializedName("failed_messages")
    private Map<String,String> failedMessages;

    public int getSaveMessage() {
        return saveMessage;
    }

    public Map<String, String> getFailedMessages() {
        return failedMessages;
    }
}
