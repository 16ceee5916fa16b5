/*
 * Reports user actions to two analytics back ends: Google Analytics events through EasyTracker,
 * plus AppsFlyer events for registration and for most store milestones. A single, lazily created
 * instance keeps the first Context passed to getInstance. Its constructor sets five custom
 * dimensions on the tracker (an empty value, the app version, the SIM country, the device model
 * and the platform) before any event goes out. Each public track method then calls sendEvent with
 * one of the fixed category strings, an action text, an optional label and an optional number, and
 * always uses the stored context.
 */
package com.landavex.heehaw.h;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Wraps Analytics tracking.
 */
public class AnalyticsTracker {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * tracker.
     */
    private static volatile AnalyticsTracker instance = null;
    /**
     * Category strings sent as the first field of every event, one per feature area; the track
     * methods pick from these.
     */
    private String accountCategory = "Account";
    private String appCategory = "App";
    private String storeCategory = "Store";
    private String voicemailCategory = "Voicemail";
    private String contactsCategory = "Contacts";
    private String creditCategory = "Credit";
    private String smsCategory = "SMSs";
    private String callsCategory = "Calls";
    /**
     * Set from the Context given to the first construction; every track method uses it, and later
     * getInstance arguments are ignored.
     */
    private static Context appContext;

    private AnalyticsTracker(Context context) {
        super();

        String versionName;

        // The version name becomes dimension 2; if the package lookup fails, the literal "Play
        // Store" is reported instead.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "Play Store";
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryIso = manager.getSimCountryIso();

        // set some known variables
        String deviceModel = Build.MODEL;

        // Values set on the tracker stay on it and go with the hits sent afterwards, so this runs
        // once, before any event; dimension 1 starts out empty.
        EasyTracker.getInstance(context).set(Fields.customDimension(1), "");
        EasyTracker.getInstance(context).set(Fields.customDimension(2), versionName);
        EasyTracker.getInstance(context).set(Fields.customDimension(3), simCountryIso);
        EasyTracker.getInstance(context).set(Fields.customDimension(4), deviceModel);
        EasyTracker.getInstance(context).set(Fields.customDimension(5), "Android");

        // Assigned after the dimensions are set; every track method reads this static field.
        AnalyticsTracker.appContext = context;
    }

    /**
     * The first null check skips locking once the tracker exists. The second check, inside the
     * lock, stops two threads that both saw null from each building a tracker.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(context);
                }
            }
        }

        return instance;
    }

    /**
     * Builds one event hit from the four fields and sends it; many callers pass null for label and
     * numInfo.
     */
    private void sendEvent(Context context, String category, String action, String label, Long numInfo) {
        EasyTracker.getInstance(context)
                .send(MapBuilder
                        .createEvent(category, action, label, numInfo)
                        .build());
    }

    /**
     * Sent to both back ends; AppsFlyer gets an empty value string.
     */
    public void trackRegistration() {
        AppsFlyerLib.sendTrackingWithEvent(appContext, "registration", "");

        sendEvent(appContext, accountCategory, "Signed up", null, null);
    }

    /**
     * The currency string is the AppsFlyer event value and also the Analytics event label.
     */
    public void trackPurchase(String currency) {
        AppsFlyerLib.sendTrackingWithEvent(appContext, "purchaseProduct", currency);

        sendEvent(appContext, storeCategory, "Bought Package", currency, null);
    }
    
    public void trackFreeTrial(String currency) {
    	 AppsFlyerLib.sendTrackingWithEvent(appContext, "freetrial", currency);
    	 
    	 sendEvent(appContext, storeCategory, "Registered for a Free Trial", currency, null);
    }

    public void trackRenewal(String currency) {
        AppsFlyerLib.sendTrackingWithEvent(appContext, "purchaseRenew", currency);

        sendEvent(appContext, storeCategory, "Renewed", currency, null);
    }

    /**
     * Unlike the other store methods, this one sends only the Analytics event and no AppsFlyer
     * event.
     */
    public void trackCreditPurchase(String currency) {
        sendEvent(appContext, storeCategory, "Bought credit", currency, null);
    }

    public void trackFaqViewed(){
        sendEvent(appContext, appCategory, "Viewed the FAQ page", null, null);
    }

    public void trackPinLockActivated() {
        sendEvent(appContext, appCategory, "Activated PIN lock function", null, null);
    }

    public void trackVoicemailPersonalised() {
        sendEvent(appContext, voicemailCategory, "Set personalised voicemail", null, null);
    }

    /**
     * The contact count is the event's numeric value. For example, added=true with nContacts=12
     * sends the add action with value 12, and added=false sends the remove action.
     */
    public void trackContactChange(boolean added, long nContacts) {
        if (added) {
            sendEvent(appContext, contactsCategory, "Add HeeHaw contact", null, nContacts);
        } else {
            sendEvent(appContext, contactsCategory, "Remove HeeHaw contact", null, nContacts);
        }
    }

    public void trackFeedbackSent() {
        sendEvent(appContext, appCategory, "Send feedback", null, null);
    }

    /**
     * national selects the label: true gives "local", false gives "international". smsLength is
     * the value, so a 140-character message sends value 140.
     */
    public void trackSmsSent(Boolean national, long smsLength) {
        String category = national == true? "local" : "international";
        sendEvent(appContext, smsCategory, "Send SMS", category, smsLength);
    }

    /**
     * Same local/international label rule as the SMS methods, with no numeric value.
     */
    public void trackCallStarted(Boolean national) {
        String category = national == true? "local" : "international";
        sendEvent(appContext, callsCategory, "Start call out", category, null);
    }

    public void trackCallEnded(Boolean national) {
        String category = national == true? "local" : "international";
        sendEvent(appContext, callsCategory, "End call out", category, null);
    }

    public void trackIncomingCallStarted(Boolean national) {
        String category = national == true? "local" : "international";
        sendEvent(appContext, callsCategory, "Start call in", category, null);
    }

    public void trackIncomingCallEnded(Boolean national) {
        String category = national == true? "local" : "international";
        sendEvent(appContext, callsCategory, "End call in", category, null);
    }

    /**
     * Mirrors trackSmsSent but with the received action, so sent and received counts can be told
     * apart.
     */
    public void trackSmsReceived(Boolean national, long smsLength) {
        String category = national == true? "local" : "international";
        sendEvent(appContext, smsCategory, "Received SMS", category, smsLength);
    }

    public void trackPasswordReset() {
        sendEvent(appContext, appCategory, "Reset password", null, null);
    }
}
