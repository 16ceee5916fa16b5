/*
 * Stores the text fields of a custom chat message body as a MessageBodyDataModel subtype: a title,
 * a description, a thumbnail, a free custom data string and a sharing url. Each field is set and
 * read on its own, with no checks.
 */
package com.pelvonia.sdk;

/**
 * Data object of a custom message body, read by CustomChatMessage.
 */
class CustomMessageDataModel extends MessageBodyDataModel {

    private String title;
    private String description;
    private String thumbnail;
    private String custom_data;
    private String sharing_url;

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

    public String getCustom_data() {
        return custom_data;
    }

    public void setCustom_data(String custom_data) {
        this.custom_data = custom_data;
    }

    public String getSharing_url() {
        return sharing_url;
    }

    public void setSharing_url(String sharing_url) {
        this.sharing_url = sharing_url;
    }
}
