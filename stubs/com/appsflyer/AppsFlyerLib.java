// Stand-in for the old static AppsFlyer API (AppsFlyerLib.setAppsFlyerKey, sendTracking,
// sendTrackingWithEvent). It sends nothing: it keeps the key, counts the launches tracked and
// keeps the events given (name and value), so that they can be read back.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppsFlyerLib {

    private static String appsFlyerKey;
    private static int trackedLaunches;
    private static final List<String[]> events = new ArrayList<>();

    public static synchronized void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static synchronized void sendTracking(Context context) {
        trackedLaunches++;
    }

    public static synchronized void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        events.add(new String[] {eventName, eventValue});
    }

    public static synchronized String getAppsFlyerKey() {
        return appsFlyerKey;
    }

    public static synchronized int getTrackedLaunches() {
        return trackedLaunches;
    }

    public static synchronized List<String[]> getEvents() {
        return new ArrayList<>(events);
    }
}
