package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * The "notification" object of a delivery. A campaign id makes it a campaign; otherwise it is a
 * backend push whose extras come as a string.
 */
class DeliveryResponse {

    @SerializedName("campaign_id")
    private String campaignId;
    private String extras;
    private String alert;
    private String text;
    private String title;
    private String url;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    String getCampaignId() {
        return campaignId;
    }

    String getExtras() {
        return extras;
    }

    String getAlert() {
        return alert;
    }

    String getText() {
        return text;
    }

    String getTitle() {
        return title;
    }

    String getUrl() {
        return url;
    }

    String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
