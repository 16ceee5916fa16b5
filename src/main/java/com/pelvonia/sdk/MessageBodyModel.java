/*
 * Body part of a message model, holding a type, an id and the data object that Gson fills from the
 * "data" key.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Model class representing the body object in {@link com.pelvonia.sdk.BaseMessageModel}
 */

class MessageBodyModel {

    @SerializedName("data")
    private MessageBodyDataModel messageBodyDataModel;

    private String type;
    private String id;

    /**
     * The type is stored lower-case with Locale.ROOT, while getType returns the upper-case form.
     * getType throws if type was never set or deserialized.
     */
    void setType(ChatMessage.ChatMessageType type) {
        this.type = type.name().toLowerCase(Locale.ROOT);
    }

    void setId(String id) {
        this.id = id;
    }

    void setMessageBodyDataModel(MessageBodyDataModel messageBodyDataModel) {
        this.messageBodyDataModel = messageBodyDataModel;
    }

    public String getType() {
        return type.toUpperCase(Locale.ROOT);
    }

    public String getId() {
        return id;
    }

    MessageBodyDataModel getMessageBodyDataModel() {
        return messageBodyDataModel;
    }
}
