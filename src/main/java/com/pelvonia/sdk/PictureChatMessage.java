/*
 * Represents a picture message whose url, thumbnail and local path come either from a message
 * model or from a database row. Both builders let the base class fill the shared fields first,
 * then read the file-specific values and return this same object.
 */
package com.pelvonia.sdk;

import android.database.Cursor;

/**
 * 
 * This model represents a picture message. It holds the url of the picture, the url of its
 * thumbnail and its local path.
 * 
 */
public class PictureChatMessage extends ChatMessage {

    private String pictureUrl;
    private String pictureThumbnail;
    private String localPath;

    public String getPictureUrl() {
        return pictureUrl;
    }

    private void setPictureUrl(String url) {
        this.pictureUrl = url;
    }

    public String getPictureThumbnail() {
        return pictureThumbnail;
    }

    private void setPictureThumbnail(String pictureThumbnail) {
        this.pictureThumbnail = pictureThumbnail;
    }

    public String getLocalPath() {
        return localPath;
    }

    private void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * The body data must be a FileMessageDataModel, as MessageTable creates for PICTURE and VIDEO;
     * any other body type fails the cast.
     */
    @Override
    ChatMessage buildMessage(BaseMessageModel model) {
        super.buildMessage(model);

        setPictureUrl(((FileMessageDataModel) model.getBody().getMessageBodyDataModel()).getUrl());
        setLocalPath(((FileMessageDataModel) model.getBody().getMessageBodyDataModel())
                .getLocalPath());
        setPictureThumbnail(((FileMessageDataModel) model.getBody().getMessageBodyDataModel())
                .getThumbnail());
        return this;
    }

    /**
     * Reads the same URL, LOCAL_PATH and THUMBNAIL_URL columns that MessageTable writes for
     * picture messages, from the cursor's current row.
     */
    @Override
    public ChatMessage buildFromCursor(Cursor cursor) {

        super.buildFromCursor(cursor);

        setPictureUrl(cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.URL)));
        setLocalPath(cursor.getString(cursor
                .getColumnIndex(MessageTable.MessageColumns.LOCAL_PATH)));
        setPictureThumbnail(cursor.getString(cursor
                .getColumnIndex(MessageTable.MessageColumns.THUMBNAIL_URL)));

        return this;
    }
}
