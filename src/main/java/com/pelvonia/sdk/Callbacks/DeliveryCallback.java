/*
 * Callback contract with one handler for a generic push Intent, one for a backend delivery and one
 * for a campaign delivery.
 */
package com.pelvonia.sdk.Callbacks;

import android.content.Intent;

import com.pelvonia.sdk.BackendDelivery;
import com.pelvonia.sdk.CampaignDelivery;

public interface DeliveryCallback {

    public void onGenericPush(Intent intent);

    public void onBackendDelivery(BackendDelivery bd);

    public void onCampaignDelivery(CampaignDelivery cd);
}
