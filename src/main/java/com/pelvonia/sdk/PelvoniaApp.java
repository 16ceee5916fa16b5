/*
 * Holds the SDK's process-wide state. One lazily created instance gives access to the app id,
 * secret, push token and device id, plus helper managers that are built on first use. The string
 * getters fall back to Preferences when the in-memory field is empty, so values saved by an
 * earlier registration are still visible when the setters never ran in this process. The setters
 * are package-private, so only code in this package writes the values. with() succeeds only after
 * a device id has been stored, so registration must run first.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * this class offers methods to save and get all the variables used by the SDK
 */
public class PelvoniaApp {


    /**
     * volatile so that the double-checked test in with() sees a fully constructed instance
     * published by another thread.
     */
    private static volatile PelvoniaApp instance = null;
    private ChatPreferences chatPreferences;
    private Preferences preferences;      
    private Context ctx;
    //Chat and messages

    private boolean chatEnabled;
    private ChatRegister chatRegister;
    private String gcmToken;
    private String appId;
    private String appSecret;
    private String[] gcmSenderId;
    private String deviceId;
    private BaseManager baseManager;  
    private DeliveryManager deliveryManager;
    private DoubleOptinSmsUserValidation doubleOptinSmsUserValidation;

    /**
     * Package-private so the builder can create standalone instances here without the registration
     * check that with() applies.
     */
    PelvoniaApp(Context ctx) {
        this.ctx = ctx;
        chatPreferences = new ChatPreferences(ctx);
        preferences = new Preferences(ctx);
    }

    /**
     * Double-checked locking: the unsynchronized test skips the lock once an instance exists. The
     * candidate is verified before it is assigned, so if verifyRegisterUser throws, instance stays
     * null and the next call tries again. Only the context from the first successful call is kept.
     */
    public static PelvoniaApp with(Context context) {

        if (instance == null) {
            synchronized (PelvoniaApp.class) {
                if (instance == null) {
                    PelvoniaApp app = new PelvoniaApp(context);
                    app.verifyRegisterUser();
                    instance = app;
                }
            }
        }

        return instance;
    }

    /**
     * This method validates that the device is registered
     */
    private void verifyRegisterUser() {
        // Reads the stored device id through a fresh Preferences rather than the cached field.
        if (!isRegisterUser(ctx)) {
            throw new RuntimeException("No register in chat platform and .... ");
        }
    }
    
    /**
     * Return true if a device id is stored in the preferences
     */
    public static boolean isRegisterUser(Context ctx) {
        Preferences preferences = new Preferences(ctx);
        // Only nullness is tested here.
        return (preferences.getDeviceId() != null);
    }

    public DoubleOptinSmsUserValidation getDoubleOptinSmsUserValidation() {
        if (doubleOptinSmsUserValidation == null) {
            doubleOptinSmsUserValidation = new DoubleOptinSmsUserValidation(ctx);
        }
        return doubleOptinSmsUserValidation;
    }

    public ChatRegister getChatRegister() {
        if (chatRegister == null) {
            chatRegister = new ChatRegister(ctx);
        }

        return chatRegister;
    }

    public BaseManager getBaseManager() {
        if (baseManager == null) {
            baseManager = new BaseManager(ctx);
        }

        return baseManager;
    }
       
    /**
     * A null or empty cached token triggers a reload from Preferences. A non-empty value set
     * through setGcmToken takes priority over the stored one.
     */
    public String getGcmToken() {
        if (TextUtils.isEmpty(gcmToken))
            gcmToken = preferences.getGcmToken();

        return gcmToken;
    }

    void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;

    }

    public String getAppId() {
        if (TextUtils.isEmpty(appId))
            appId = preferences.getAppId();

        return appId;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        if (TextUtils.isEmpty(appSecret))
            appSecret = preferences.getAppSecret();

        return appSecret;
    }

    void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId))
            deviceId = preferences.getDeviceId();

        return deviceId;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Unlike the other values, sender ids have no Preferences fallback, so this is null unless
     * setGcmSenderId ran on this same instance.
     */
    public String[] getGcmSenderId() {
        return gcmSenderId;
    }   

    void setGcmSenderId(String[] gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    /**
     * No Context is passed here, unlike the other lazily built managers.
     */
    public DeliveryManager getDeliveriesManager() {
        if (deliveryManager == null)
            deliveryManager = new DeliveryManager();

        return deliveryManager;
    }

    public boolean isChatEnable() {
        return chatEnabled;
    }

    void setChatEnable(boolean enable) {
        chatEnabled = enable;
    }    

}
