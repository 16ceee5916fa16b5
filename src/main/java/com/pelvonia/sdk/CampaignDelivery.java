/*
 * Push delivery tied to a campaign id that only package code can set.
 */
package com.pelvonia.sdk;

public class CampaignDelivery extends PushDelivery {

    private String campaignId;

    public String getCampaignId() {
        return campaignId;
    }

    void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }
}
