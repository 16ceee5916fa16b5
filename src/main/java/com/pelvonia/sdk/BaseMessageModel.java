package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message as stored and as sent to messages/create: Gson writes it as date, from, to,
 * target, type (the chat type) and body.
 */
class BaseMessageModel {

    /**
     * Lower case, because the names are stored in the chat_type columns and read back with valueOf.
     */
    enum ChatType {
        chat, group, groupchat
    }

    private String date;
    private String from;
    private String to;
    private String target;
    /**
     * Kept as the enum name, so EventModel can compare it with "group".
     */
    @SerializedName("type")
    private String chatType;
    private MessageBodyModel body;

    public String getDate() {
        return date;
    }

    void setDate(String date) {
        this.date = date;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    void setTo(String to) {
        this.to = to;
    }

    public String getTarget() {
        return target;
    }

    void setTarget(String target) {
        this.target = target;
    }

    public String getChatType() {
        return chatType;
    }

    void setChatType(ChatType chatType) {
        this.chatType = chatType.name();
    }

    MessageBodyModel getBody() {
        return body;
    }

    void setBody(MessageBodyModel body) {
        this.body = body;
    }
}
