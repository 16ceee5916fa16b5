package com.pelvonia.sdk;

/**
 * Data object of a picture or video message body: the uploaded file's url and thumbnail, and the
 * local file that is uploaded.
 */
class FileMessageDataModel extends MessageBodyDataModel {

    private String url;
    private String thumbnail;
    private String localPath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
