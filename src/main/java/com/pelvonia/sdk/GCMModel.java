package com.pelvonia.sdk;

import java.util.Date;

/**
 * A row of the gcm table: a delivery url not yet fetched, with the time its push arrived.
 */
class GCMModel {

    private String url;
    private Date receivedDate;

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    Date getReceivedDate() {
        return receivedDate;
    }

    void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }
}
