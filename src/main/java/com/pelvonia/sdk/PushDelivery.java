package com.pelvonia.sdk;

import java.util.Date;

/**
 * A push fetched from the platform: a campaign (PLATFORM) or a push of the app's backend (BACKEND).
 * Setters are package-private, so only SDK code fills a delivery.
 */
public class PushDelivery {

    public enum Type {
        PLATFORM, BACKEND
    }

    private long id;
    private Type type;
    private String alert;
    private String title;
    private String text;
    private String url;
    private String thumbnailUrl;
    private Date receivedDate;

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    void setType(Type type) {
        this.type = type;
    }

    void setAlert(String alert) {
        this.alert = alert;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    /**
     * For a backend delivery this is the app's own JSON payload.
     */
    public String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }
}
