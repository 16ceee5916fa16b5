/*
 * Callback contract through which backend deliveries, campaign deliveries and errors are reported
 * internally.
 */
package com.pelvonia.sdk;

@SuppressWarnings("unused")
interface InternalDeliveryCallback {

    void onInternalBackendDelivery(BackendDelivery delivery);

    void onInternalCampaignDelivery(CampaignDelivery delivery);

    void onInternalError(PelvoniaError pelvoniaError);
}
