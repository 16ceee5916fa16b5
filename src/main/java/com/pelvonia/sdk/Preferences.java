/*
 * Persists the SDK's settings as key-value pairs in one private SharedPreferences file, with a
 * getter and a setter for each key. Setters write with apply, which returns before the write
 * reaches disk. clean removes each key with its own commit, which writes synchronously. Getters
 * return null, false or the system default app icon when a key was never set.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URISyntaxException;

class Preferences {

    SharedPreferences sharedPref;
    private Context ctx;
    private String KEY_FILE_SHARED = "pelvoNiaPreferencesSDK";
    private String KEY_APP_SECRET = "keyAppSecret";
    private String KEY_APP_ID = "keyAppID";
    private String KEY_DEVICE_ID = "keyDeviceId";
    private String KEY_NOTIFICATION_ICON = "keyNotificationIcon";
    private String KEY_PACKAGE_NAME = "keyPackageName";
    private String KEY_NOTIFICATION_INTENT = "keyNotificationIntent";
    private String KEY_SAVE_BACKEND_DELIVERIES = "keySaveBackednDeliveries";
    private String KEY_GCM_TOKEN = "keyGcmToken";
    private String KEY_FIRST_TIME = "firstTime";
    private String KEY_DELIVERY_DOUBLE_OPTIN = "keyDeliveryDoubleOptin";


    /**
     * Every instance opens the same named file, so a value set through one instance is visible to
     * any other instance in the process.
     */
    Preferences(Context ctx) {
        sharedPref = ctx.getSharedPreferences(KEY_FILE_SHARED, Context.MODE_PRIVATE);
    }


    String getAppSecret() {
        return sharedPref.getString(KEY_APP_SECRET, null);
    }

    void setAppSecret(String appSecret) {
        sharedPref.edit().putString(KEY_APP_SECRET, appSecret).apply();
    }

    String getAppId() {
        return sharedPref.getString(KEY_APP_ID, null);
    }

    void setAppId(String appId) {
        sharedPref.edit().putString(KEY_APP_ID, appId).apply();
    }

    String getDeviceId() {
        return sharedPref.getString(KEY_DEVICE_ID, null);
    }

    void setDeviceId(String deviceId) {
        sharedPref.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    String getGcmToken() {
        return sharedPref.getString(KEY_GCM_TOKEN, null);
    }

    void setGcmToken(String gcmToken) {
        sharedPref.edit().putString(KEY_GCM_TOKEN, gcmToken).apply();
    }

    int getIconApp() {
        // Falls back to the platform's default app icon resource when no icon was stored.
        return sharedPref.getInt(KEY_NOTIFICATION_ICON, android.R.drawable.sym_def_app_icon);
    }

    void setNotificationIcon(int iconApp) {
        sharedPref.edit().putInt(KEY_NOTIFICATION_ICON, iconApp).apply();
    }

    boolean isSaveBackendDeliveries() {
        return sharedPref.getBoolean(KEY_SAVE_BACKEND_DELIVERIES, false);
    }

    void setSaveBackendDeliveries(boolean saveBackenddeliveries) {
        sharedPref.edit().putBoolean(KEY_SAVE_BACKEND_DELIVERIES, saveBackenddeliveries).apply();
    }

    String getPackageName() {
        return sharedPref.getString(KEY_PACKAGE_NAME, null);
    }

    void setPackageName(String packageName) {
        sharedPref.edit().putString(KEY_PACKAGE_NAME, packageName).apply();
    }

    /**
     * The intent is stored as a URI string and parsed back here; a string that fails to parse
     * yields null, just as a missing one does.
     */
    Intent getNotificationIntent() {
        String uri = sharedPref.getString(KEY_NOTIFICATION_INTENT, null);
        if (uri == null) {
            return null;
        }
        try {
            return Intent.getIntent(uri);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    void setNotificationIntent(Intent notificationIntent) {
        // Serializes with URI_INTENT_SCHEME so getNotificationIntent can rebuild the intent;
        // passing a null intent throws NullPointerException here.
        sharedPref.edit().putString(KEY_NOTIFICATION_INTENT, notificationIntent.toUri(Intent.URI_INTENT_SCHEME)).apply();
    }

    boolean isFirstTime() {
        // Defaults to false when the flag was never written.
        return sharedPref.getBoolean(KEY_FIRST_TIME, false);
    }

    void setFirstTime(boolean firstTime) {
        sharedPref.edit().putBoolean(KEY_FIRST_TIME, firstTime).apply();
    }

    String getDeliveryDoubleOptin() {
        return sharedPref.getString(KEY_DELIVERY_DOUBLE_OPTIN, null);
    }

    void setDeliveryDoubleOptin(String deliveryDoubleOptin) {
        sharedPref.edit().putString(KEY_DELIVERY_DOUBLE_OPTIN, deliveryDoubleOptin).apply();
    }

    /**
     * Removes all ten settings keys while the file itself stays. Each removal is a separate
     * synchronous commit, so the values are gone by the time this returns.
     */
    void clean() {
        sharedPref.edit().remove(KEY_NOTIFICATION_INTENT).commit();
        sharedPref.edit().remove(KEY_APP_ID).commit();
        sharedPref.edit().remove(KEY_NOTIFICATION_ICON).commit();
        sharedPref.edit().remove(KEY_PACKAGE_NAME).commit();
        sharedPref.edit().remove(KEY_DEVICE_ID).commit();
        sharedPref.edit().remove(KEY_SAVE_BACKEND_DELIVERIES).commit();
        sharedPref.edit().remove(KEY_APP_SECRET).commit();
        sharedPref.edit().remove(KEY_GCM_TOKEN).commit();
        sharedPref.edit().remove(KEY_FIRST_TIME).commit();
        sharedPref.edit().remove(KEY_DELIVERY_DOUBLE_OPTIN).commit();
    }
}
