/*
 * Receives pelvonia SDK push events in an intent service. Chat messages go to the ChatNotifier
 * singleton, and campaign and generic pushes go to the SDK base handlers. Backend deliveries are
 * handled only while a user is stored. Each delivery's JSON text is read first for its type: sms
 * and expiration show notifications and wake the screen, and refresh starts PurchaseCheckerService
 * to reload the user.
 */
package com.landavex.heehaw.push;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.BasePushMessage;
import com.landavex.heehaw.model.Home.HistoricalItemDetail;
import com.landavex.heehaw.i.NotificationHelper;
import com.landavex.heehaw.services.PurchaseCheckerService;
import com.pelvonia.sdk.BackendDelivery;
import com.pelvonia.sdk.CampaignDelivery;
import com.pelvonia.sdk.ChatMessage;
import com.pelvonia.sdk.GCMPushIntentService;

/**
 * Handles pelvonia SDK events. Chat messages go to ChatNotifier; backend deliveries are parsed
 * from their JSON text by type.
 */
public class PushGCMEventIntentService extends GCMPushIntentService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void newChatMessage(ChatMessage chatMessage) {
        ChatNotifier.getInstance(this).newChatMessage(chatMessage);
	}

	@Override
	public void onCampaignDelivery(CampaignDelivery campaignDelivery) {
		super.onCampaignDelivery(campaignDelivery);

	}

	@Override
	public void onBackendDelivery(BackendDelivery backendDelivery) {
        try {
            Log.d(TAG, "onBackendDeliveryDataReceived");

            if (HeeHaw.getDataStore().getUser(getApplicationContext()) != null) {
                // Dates in the push JSON are parsed with this pattern, with the offset written
                // like +0000; a date it can't parse makes fromJson throw, and the catch ends
                // handling.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
                Log.d(TAG, "Receiving push");
                // The same text is parsed twice: here only for its type, and again as
                // HistoricalItemDetail for sms. Text that parses to null makes getType throw,
                // which also ends in the catch.
                BasePushMessage message = gson.fromJson(backendDelivery.getText(), BasePushMessage.class);

                boolean NotificationAvailable = false;
                Log.d(TAG, "Type of message " + message.getType());

                if ("sms".equals(message.getType())) {

                    NotificationAvailable = true;
                    HistoricalItemDetail itemDetail = gson.fromJson(backendDelivery.getText(), HistoricalItemDetail.class);
                    NotificationHelper.getInstance(this).showHistoryNotification(this, itemDetail);
                    // The analytics call gets whether sender and receiver share a country, plus
                    // the message length; a null content message would throw after the
                    // notification is already shown.
                    boolean sameCountry = AppUtils.sameCountry(itemDetail.getFrom(), itemDetail.getTo());
                    AnalyticsTracker.getInstance(this).trackSmsReceived(sameCountry,
                            itemDetail.getContentMessage().length());
                } else if("expiration".equals(message.getType())){
                    NotificationAvailable = true;
                    NotificationHelper.getInstance(this).showPushNotification(this, message);
                }
                else if("refresh".equals(message.getType())) {
                    // A refresh push shows nothing and does not wake the screen. Types other than
                    // sms, expiration and refresh are ignored.
                    Log.d(TAG, "Receive notification to refresh user object");
                    Intent intent = new Intent(getApplicationContext(), PurchaseCheckerService.class);
                    startService(intent);
                }

                // The screen is woken only after a notification was shown, so only the sms and
                // expiration types wake it.
                if (NotificationAvailable) {
                    AppUtils.wakeScreen(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onGenericPush(Intent intent) {
	    super.onGenericPush(intent);
	}

}
