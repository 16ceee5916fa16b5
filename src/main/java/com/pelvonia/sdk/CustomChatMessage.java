/*
 * Extends a chat message with five text fields and fills them from one of two sources: a received
 * message model whose body data is a CustomMessageDataModel, or a database cursor row. In both
 * builders the superclass fills the shared fields first, then the five fields are set, and the
 * same object is returned.
 */
package com.pelvonia.sdk;

import android.database.Cursor;

//chat message with
//title, description, thumbnail, share url & ability to send custom data
public class CustomChatMessage extends ChatMessage {
    private String title;
    private String description;
    private String thumbnail;
    private String sharing_url;
    private String custom_data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSharing_url() {
        return sharing_url;
    }

    public void setSharing_url(String sharing_url) {
        this.sharing_url = sharing_url;
    }

    public String getCustom_data() {
        return custom_data;
    }

    public void setCustom_data(String custom_data) {
        this.custom_data = custom_data;
    }

    /**
     * The body data is cast to CustomMessageDataModel once per field. A model carrying another
     * body type therefore throws ClassCastException after super.buildMessage has run but before
     * any of the five fields is set.
     */
    @Override
    ChatMessage buildMessage(BaseMessageModel messageModel) {
        super.buildMessage(messageModel);
        setDescription(((CustomMessageDataModel) messageModel.getBody().getMessageBodyDataModel()).getDescription());
        setThumbnail(((CustomMessageDataModel) messageModel.getBody().getMessageBodyDataModel()).getThumbnail());
        setTitle(((CustomMessageDataModel) messageModel.getBody().getMessageBodyDataModel()).getTitle());
        setCustom_data(((CustomMessageDataModel) messageModel.getBody().getMessageBodyDataModel()).getCustom_data());
        setSharing_url(((CustomMessageDataModel) messageModel.getBody().getMessageBodyDataModel()).getSharing_url());
        return this;
    }

    /**
     * Reads each field by column name. getColumnIndex gives -1 for a column missing from the
     * cursor, so the query must select all five message_custom_* columns.
     */
    @Override
    public ChatMessage buildFromCursor(Cursor cursor) {
        super.buildFromCursor(cursor);
        setDescription(cursor.getString(cursor.getColumnIndex("message_custom_description")));
        setThumbnail(cursor.getString(cursor.getColumnIndex("message_custom_thumbnail_url")));
        setTitle(cursor.getString(cursor.getColumnIndex("message_custom_title")));
        setCustom_data(cursor.getString(cursor.getColumnIndex("message_custom_data")));
        setSharing_url(cursor.getString(cursor.getColumnIndex("message_custom_share_url")));
        return this;
    }
}
