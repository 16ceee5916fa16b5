/*
 * Holds one chat message's metadata and fills it either from a server message model or from a
 * database cursor row. Both builders set fields on this instance and return it, so they can be
 * chained after construction. Status, direction and type are enums that are stored and read by
 * constant name.
 */
package com.pelvonia.sdk;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Date;

public class ChatMessage {

    //Status
    public enum MessageStatus {
        PENDING_FOR_UPLOAD,
        UPLOADING,
        PENDING,
        PROCESSING,
        SEND,
        RECEIVED,
        READ
    }

    public enum Direction {
        INCOMING,
        OUTGOING
    }

    public enum ChatMessageType{
        TEXT,
        PICTURE,
        LOCATION,
        VIDEO,
        CONTACT,
        CUSTOM
    }

    private MessageStatus status;
    private Direction direction;
    private String id;
    private ChatMessageType type;
    private String from;
    private String strDate;
    private Date date;


    public MessageStatus getStatus() {
        return status;
    }

    void setStatus(MessageStatus status) {
        this.status = status;
    }

    public Direction getDirection() {
        return direction;
    }

    void setDirection(Direction direction) {
        this.direction = direction;
    }

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public ChatMessageType getType() {
        return type;
    }

    void setType(ChatMessageType type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    /**
     * The date is kept as the string given to setDate and is converted by TimeUtils.ISO8061ToDate
     * on every call.
     */
    public Date getDate() {
        return TimeUtils.ISO8061ToDate(strDate);
    }

    void setDate(String date) {
        this.strDate = date;
    }

    /**
     * Fills the fields from a received message model and marks the message INCOMING; this builder
     * leaves status unset.
     */
    ChatMessage buildMessage(BaseMessageModel messageModel){
        setDate(messageModel.getDate());
        setFrom(messageModel.getFrom());
        setId(messageModel.getBody().getId());
        // The body's type text must exactly match a ChatMessageType constant name, such as
        // PICTURE, because Enum.valueOf throws IllegalArgumentException for any other text.
        setType(ChatMessageType.valueOf(messageModel.getBody().getType()));
        setDirection(Direction.INCOMING);
        return this;
    }

    /**
     * Reads one row by column name. A null or empty direction, status or type column leaves that
     * field unset and never reaches valueOf, while a non-empty value must match a constant name
     * exactly.
     */
    public ChatMessage buildFromCursor(Cursor pCursor){
        setDate(pCursor.getString(pCursor.getColumnIndex("message_date")));
        setFrom(pCursor.getString(pCursor.getColumnIndex("message_from_jid")));

        String direction = pCursor.getString(pCursor.getColumnIndex("message_direction"));
        if (!TextUtils.isEmpty(direction)) {
            setDirection(Direction.valueOf(direction));
        }

        String status = pCursor.getString(pCursor.getColumnIndex("message_status"));
        if (!TextUtils.isEmpty(status)){
            setStatus(MessageStatus.valueOf(status));
        }

        setId(pCursor.getString(pCursor.getColumnIndex("message_id")));

        String type = pCursor.getString(pCursor.getColumnIndex("message_type"));
        if (!TextUtils.isEmpty(type)){
            setType(ChatMessageType.valueOf(type));
        }

        return this;
    }

}
