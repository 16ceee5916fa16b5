package com.pelvonia.sdk;

import android.database.Cursor;

/**
 * This model represents a video message. It holds the url of the video, the url of its thumbnail
 * and its local path.
 */
public class VideoChatMessage extends ChatMessage {

    private String videoUrl;
    private String videoThumbnail;
    private String localPath;

    public String getVideoUrl() {
        return videoUrl;
    }

    private void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    private void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public String getLocalPath() {
        return localPath;
    }

    private void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    ChatMessage buildMessage(BaseMessageModel model) {
        super.buildMessage(model);
        FileMessageDataModel data = (FileMessageDataModel) model.getBody().getMessageBodyDataModel();
        setVideoUrl(data.getUrl());
        setLocalPath(data.getLocalPath());
        setVideoThumbnail(data.getThumbnail());
        return this;
    }

    @Override
    public ChatMessage buildFromCursor(Cursor cursor) {
        // Same URL, LOCAL_PATH and THUMBNAIL_URL columns that MessageTable writes for VIDEO messages.
        super.buildFromCursor(cursor);
        setVideoUrl(cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.URL)));
        setLocalPath(cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.LOCAL_PATH)));
        setVideoThumbnail(cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.THUMBNAIL_URL)));
        return this;
    }
}
