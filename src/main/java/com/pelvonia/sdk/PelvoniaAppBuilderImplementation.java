/*
 * Validates the configuration and the manifest, then registers the device with GCM and with the
 * platform's /api/v1/apps/{appId}/devices endpoint. The steps in build() run in a fixed order:
 * manifest checks, then required-field checks. Unless Preferences already hold a matching
 * registration, it then rewrites preferences, obtains a GCM token, posts the token with the
 * ANDROID_ID, and stores the returned device id and token. Manifest, field, GCM and platform
 * failures are reported as PelvoniaError. The async build instead hands this configured object to
 * PlatformService.
 */
package com.pelvonia.sdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.pelvonia.sdk.Callbacks.PelvoniaAppbuildAsyncCallback;
import com.pelvonia.sdk.Receiver.GcmBroadcastReceiver;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * This class sends a POST to /api/v1/apps/{appId}/devices which saves
 * the information of the user and device
 */


class PelvoniaAppBuilderImplementation {

    private String appId;
    private String appSecret;
    private String[] gcmSenderId;
    /**
     * The base URL comes from the pelvonia.platform.url system property when the object is
     * created, with a built-in default. buildUrl appends the API path to it.
     */
    private String environmentUrl = System.getProperty("pelvonia.platform.url", "https://api.sdkbackend.example");
    /**
     * -1 marks the value as unset. saveInPreferences stores the icon only when it is above zero.
     */
    private int notificationIcon   = -1;
    private boolean saveBackendDeliveries;

    private Intent notificationIntent;
    private Context ctx;
    private String packageName;

    PelvoniaAppBuilderImplementation(Context ctx) {
        this.ctx = ctx.getApplicationContext();
        packageName = ctx.getPackageName();
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    void setGcmSenderId(String... gmcSenderId) {
        this.gcmSenderId = gmcSenderId;
    }

    void setSaveBackendDeliveries(boolean saveBackend) {
        saveBackendDeliveries = saveBackend;
    }

    void setNotificationIcon(int value) {
        notificationIcon = value;
    }

    void setNotificationItent(Intent intent) {
        notificationIntent = intent;
    }

    String getAppId() {
        return appId;
    }

    String getAppSecret() {
        return appSecret;
    }

    String[] getGcmSenderId() {
        return gcmSenderId;
    }

    int getNotificationIcon() {
        return notificationIcon;
    }

    boolean isSaveBackendDeliveries() {
        return saveBackendDeliveries;
    }

    Intent getNotificationIntent() {
        return notificationIntent;
    }

    /**
     * Manifest problems throw before field validation, so a build with both kinds of problem
     * reports only the manifest. On the already-registered branch, the GCM and network calls are
     * skipped entirely.
     */
    PelvoniaApp build() throws PelvoniaError {
        checkManifest();
        String msgError = checkSetAllValues();
        if (TextUtils.isEmpty(msgError)) {
            PelvoniaApp app = getPelvoniaApp();
            // When this returns true, it has also copied the stored device id and token into app.
            if (!isRegisterDevice(app)) {
                // Settings are saved before the network calls. The GCM token has to exist before
                // the platform post, because the request body carries it.
                saveInPreferences(app);
                // Must precede registerInPushPlatform, because getRegisterDeviceModel reads the
                // token set here.
                registerInGCM(app);
                try {
                    registerInPushPlatform(app);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only IOException is mapped to this message. A PelvoniaError from the
                    // platform call propagates unchanged.
                    throw new PelvoniaError("No internet connection");
                }
                // Runs only after both registrations succeed. If either one throws, this method
                // saves no token or device id.
                saveDeviceIdAndGcmToken(app);
                // createMetrics runs on both branches.
                createMetrics();

            } else
                createMetrics();
            return app;
        } else {
            throw new PelvoniaError(msgError);

        }
    }

    private void saveDeviceIdAndGcmToken(PelvoniaApp app) {
        Preferences preferences = new Preferences(ctx);
        preferences.setGcmToken(app.getGcmToken());
        preferences.setDeviceId(app.getDeviceId());
    }

    /**
     * Example: Preferences hold appId "A", secret "S", a token and a device id. A build with "A"
     * and "S" reuses them, while changing either value forces a fresh registration. equals is
     * called on the app's values, which checkSetAllValues has already required to be non-empty.
     */
    private boolean isRegisterDevice(PelvoniaApp app) {
        Preferences preferences = new Preferences(ctx);
        if (app.getAppId().equals(preferences.getAppId())
                && app.getAppSecret().equals(preferences.getAppSecret())
                && !TextUtils.isEmpty(preferences.getGcmToken())
                && !TextUtils.isEmpty(preferences.getDeviceId())) {
            app.setDeviceId(preferences.getDeviceId());
            app.setGcmToken(preferences.getGcmToken());
            return true;
        }
        return false;
    }


    /**
     * Runs all four checks and collects every problem into one message rather than stopping at the
     * first. The header is inserted at position 0 only when something was appended.
     */
    private void checkManifest() throws PelvoniaError {
        StringBuilder msg = new StringBuilder();
        checkManifestPermissions(msg);
        checkServices(msg);
        checkReceivers(msg);
        checkProviders(msg);
        if (!TextUtils.isEmpty(msg.toString())) {
            msg.insert(0, ".\tPlease review your Manifest, there are some errors: \n");
            throw new PelvoniaError(msg.toString());
        }

    }

    /**
     * Looks for PushContentProvider by exact class name. A matching entry with an empty authority
     * is reported the same way as having no providers at all.
     */
    private void checkProviders(StringBuilder msg) {
        ProviderInfo[] providers;
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo.providers != null) {
            providers = packageInfo.providers;
            String authoritysProvider = null;
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].name.equals(PushContentProvider.class.getName())) {
                    authoritysProvider = providers[i].authority;
                    break;
                }
            }
            if (TextUtils.isEmpty(authoritysProvider)) {
                msg.append(".\t\tThe provider should be declared in manifest according developer guide\n" +
                        ".\t\t ( android:name=\"com.pelvonia.sdk.PushContentProvider\")\n" +
                        ".\n");
            }
        } else
            msg.append(".\t\tThe provider should be declared in manifest according developer guide\n" +
                    ".\t\t ( android:name=\"com.pelvonia.sdk.PushContentProvider\")\n" +
                    ".\n");
    }


    /**
     * A GCM receiver matches either by its exact class name or through isParentSdk when its direct
     * superclass is named GcmBroadcastReceiver. NetworkChangeReceiver must match exactly. The loop
     * stops once both are found. With no receivers declared, both messages are added.
     */
    private void checkReceivers(StringBuilder msg) {
        ActivityInfo receivers[];
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo.receivers != null) {
            receivers = packageInfo.receivers;
            boolean foundGCMIntent = false;
            boolean foundNetReceiver = false;
            for (int i = 0; i < receivers.length; i++) {
                if (receivers[i].name.equals(GcmBroadcastReceiver.class.getName())) {
                    foundGCMIntent = true;
                } else if (!foundGCMIntent) {
                    foundGCMIntent = isParentSdk(receivers[i].name, GcmBroadcastReceiver.class.getSimpleName());
                }

                if (receivers[i].name.equals(NetworkChangeReceiver.class.getName())) {
                    foundNetReceiver = true;
                }

                if (foundGCMIntent && foundNetReceiver)
                break;
            }
            if (!foundGCMIntent)
                msg.append(".\t\tNo found any BroadCastReceiver declare in your manifest.\n" +
                        " .\t\tYou have two options: \n" +
                        " .\t\t\t1. Implements PushSDK's broadcastReceiver likes GcmBroadcastReceiver\n" +
                        ".\t\t\t2. Or create a custom BroadCastReceiver extended GcmBroadcastReceiver\n" +
                        ".\n");
            if (!foundNetReceiver)
                msg.append(".\t\tNo found any Receiver likes NetworkChangeReceiver declare in your manifest.\n" +
                        ".\n ");

        } else {
            msg.append(".\t\tNo found any BroadCastReceiver declare in your manifest.\n" +
                    " .\t\tYou have two options: \n" +
                    " .\t\t\t1. Implements PushSDK's broadcastReceiver likes GcmBroadcastReceiver\n" +
                    ".\t\t\t2. Or create a custom BroadCastReceiver extended GcmBroadcastReceiver\n" +
                    ".\n");
            msg.append(".\t\tNo found any Receiver likes NetworkChangeReceiver declare in your manifest.\n" +
                    ".\n ");

        }
    }

    /**
     * Follows the same pattern as checkReceivers: GCMPushIntentService matches exactly or as a
     * direct subclass, and MessageService must match exactly. Because of the else-if chain, an
     * entry equal to MessageService is never tested as a subclass.
     */
    private void checkServices(StringBuilder msg) {
        ServiceInfo services[];
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo.services != null) {
            services = packageInfo.services;

            boolean foundGCMServiceIntent = false;
            boolean foundMessageService = false;

            for (int i = 0; i < services.length; i++) {
                if (services[i].name.equals(GCMPushIntentService.class.getName())) {
                    foundGCMServiceIntent = true;
                } else if (!foundMessageService && services[i].name.equals(MessageService.class.getName())) {
                    foundMessageService = true;
                } else if (!foundGCMServiceIntent) {
                    foundGCMServiceIntent = isParentSdk(services[i].name, GCMPushIntentService.class.getSimpleName());
                }
                if (foundMessageService && foundGCMServiceIntent)
                    break;
            }

            if (!foundGCMServiceIntent)
                msg.append(".\t\tNo found any Service declare in your manifest.\n" +
                        " .\t\tYou have two options: \n" +
                        " .\t\t\t1. Implements PushSDK's service likes GCMPushIntentService\n" +
                        " .\t\t\t2. Or create a custom IntentService extended GCMPushIntentService\n" +
                        ".\n");
            if (!foundMessageService)
                msg.append(".\t\tNo found message service declare in your manifest.\n" +
                        " .\t\t\t1. Implements PushSDK's service likes MessageService\n");
        } else
            msg.append(".\t\tNo found any Service declare in your manifest.\n" +
                    " .\t\tYou have two options: \n" +
                    " .\t\t\t1. Implements PushSDK's service likes GCMPushIntentService\n" +
                    " .\t\t\t2. Or create a custom IntentService extended GCMPushIntentService\n" +
                    ".\n");
    }

    /**
     * Checks six permissions with PackageManager.checkPermission. Each permission that is not
     * granted appends its own block, so every missing permission is reported.
     */
    private void checkManifestPermissions(StringBuilder msg) {
        PackageManager pkM = ctx.getPackageManager();
        int result = pkM.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, ctx.getPackageName());
        if (result != PackageManager.PERMISSION_GRANTED)
            msg.append(".\t\tThe COARSE_LOCATION is mandatory\n" +
                    "   .\t\t\t <uses-permission android:name=\"android.permission.ACCESS_COARSE_LOCATION\" />\n" +
                    ".\n");


        result = pkM.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, ctx.getPackageName());
        if (result != PackageManager.PERMISSION_GRANTED)
            msg.append(".\t\tThe FINE_LOCATION is mandatory\n" +
                    "   .\t\t\t <uses-permission android:name=\"android.permission.ACCESS_FINE_LOCATION\" />\n" +
                    ".\n");

        result = pkM.checkPermission(Manifest.permission.WAKE_LOCK, ctx.getPackageName());
        if (result != PackageManager.PERMISSION_GRANTED)
            msg.append(".\t\tThe WAKE_LOCK permission is mandatory\n" +
                    "     .\t\t\t<uses-permission android:name=\"android.permission.WAKE_LOCK\" />\n" +
                    ".\n");


        result = pkM.checkPermission(Manifest.permission.INTERNET, ctx.getPackageName());
        if (result != PackageManager.PERMISSION_GRANTED)
            msg.append(".\t\tThe INTERNET permission is mandatory\n" +
                    "    .\t\t\t<uses-permission android:name=\"android.permission.INTERNET\" />\n" +
                    ".\n");


        result = pkM.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, ctx.getPackageName());
        if (result != PackageManager.PERMISSION_GRANTED)
            msg.append(".\t\tThe ACCESS_NETWORK_STATE permission is mandatory\n" +
                    "    .\t\t\t<uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />\n" +
                    ".\n");


        result = pkM.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, ctx.getPackageName());
        if (result != PackageManager.PERMISSION_GRANTED)
            msg.append(".\t\tThe ACCESS_WIFI_STATE permission is mandatory\n" +
                    "    .\t\t\t<uses-permission android:name=\"android.permission.ACCESS_WIFI_STATE\" />\n" +
                    ".\n");
    }

    /**
     * Only the direct superclass is inspected, and it is compared by simple name, so a class two
     * levels below the SDK class does not match. A class that cannot be loaded yields false.
     */
    private boolean isParentSdk(String className, String SdkParent) {
        ClassLoader classLoader = GCMPushIntentService.class.getClassLoader();
        try {
            Class childClass = classLoader.loadClass(className);
            Class pSuper = childClass.getSuperclass();
            if (pSuper.getSimpleName().equals(SdkParent))
                return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    /**
     * Only DataCollectorManager.getInstance is called here; its return value is discarded.
     */
    private void createMetrics() {
        DataCollectorManager.getInstance(ctx);
    }

    /**
     * Posts JSON built from ANDROID_ID and the GCM token. Status 200 parses the body and stores
     * its id as the device id. Status 401 means the app id and secret do not belong to the same
     * app. Any other status becomes a generic server error. An IOException propagates for build()
     * to map.
     */
    private void registerInPushPlatform(PelvoniaApp app) throws PelvoniaError, IOException {
        String deviceRandomUuid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        RegisterDeviceModel registerDeviceModel = getRegisterDeviceModel(app, deviceRandomUuid);
        Gson gson = new Gson();
        RestClient restClient = new RestClient(ctx);
        HttpResponse response = restClient.post(buildUrl(app), gson.toJson(registerDeviceModel));
        String statusMessage = "Status-->" + response.getStatusLine().getStatusCode();
        // The body is read before the switch, so it is consumed for every status code.
        String entity = EntityUtils.toString(response.getEntity());
        switch (response.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                RegisterDevicePlatformResponse registerResponse = gson.fromJson(entity, RegisterDevicePlatformResponse.class);
                app.setDeviceId(registerResponse.getId());
                break;

            case HttpStatus.SC_UNAUTHORIZED:
                throw new PelvoniaError("Please verify that the AppId and secret correspond with the same app in pushPlatform ");
            default:
                throw new PelvoniaError("Internal server error");


        }

    }


    /**
     * The configured sender ids are passed as they are. An IOException and an empty registration
     * id both produce the same "unavailable" error, and only a non-empty id is stored on app.
     */
    private void registerInGCM(PelvoniaApp app) throws PelvoniaError {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
        String regid = null;
        try {
            regid = gcm.register(app.getGcmSenderId());
        } catch (IOException e) {
            throw new PelvoniaError("Google cloud message service unavailable");
        }
        if (TextUtils.isEmpty(regid)) {
        }
        if (!TextUtils.isEmpty(regid)) {
            app.setGcmToken(regid);
        } else {
            throw new PelvoniaError("Google cloud message service unavailable");
        }
    }


    /**
     * type is always "android". device_uuid is the ANDROID_ID passed in, and the push token is the
     * GCM id set by registerInGCM.
     */
    private RegisterDeviceModel getRegisterDeviceModel(PelvoniaApp app, String deviceRandomUuid) {
        RegisterDeviceModel registerDeviceModel = new RegisterDeviceModel();
        registerDeviceModel.setType("android");
        registerDeviceModel.setDeviceUuid(deviceRandomUuid);
        registerDeviceModel.setDevicePushToken(app.getGcmToken());
        return registerDeviceModel;
    }


    /**
     * Example: appId "abc" gives environmentUrl + "/api/v1/apps/abc/devices".
     */
    private String buildUrl(PelvoniaApp app) {
        StringBuilder url = new StringBuilder();
        url.append(environmentUrl);
        url.append("/api/v1/apps/");
        url.append(app.getAppId());
        url.append("/devices");
        return url.toString();
    }


    /**
     * Calls clean() before writing. The intent and icon are written only when set (non-null, above
     * zero), while the deliveries flag is always written.
     */
    private void saveInPreferences(PelvoniaApp app) {
        Preferences preferences = new Preferences(ctx);
        preferences.clean();
        preferences.setAppId(app.getAppId());
        preferences.setAppSecret(app.getAppSecret());
        preferences.setPackageName(packageName);
        if (getNotificationIntent() != null)
            preferences.setNotificationIntent(getNotificationIntent());
        if (getNotificationIcon() > 0)
            preferences.setNotificationIcon(this.getNotificationIcon());
        preferences.setSaveBackendDeliveries(isSaveBackendDeliveries());

    }


    /**
     * Returns null when all values are present. Otherwise only the first missing field is
     * reported, e.g. "The appSecret shouldn't be empty". A null or empty gcmSenderId array fails,
     * as does an empty first element.
     */
    private String checkSetAllValues() {
        String value = null;
        StringBuilder msg = new StringBuilder();
        msg.append("The ");
        String emptyField;
        // The order appId, appSecret, gcmSenderId decides which field is reported when several are
        // missing.
        if (TextUtils.isEmpty(appId)) {
            emptyField = "appId";
        } else if (TextUtils.isEmpty(appSecret)) {
            emptyField = "appSecret";
        } else if (gcmSenderId == null || gcmSenderId.length == 0 || TextUtils.isEmpty(gcmSenderId[0])) {
            emptyField = "gcmSenderId";
        } else {
            emptyField = null;
        }

        if (!TextUtils.isEmpty(emptyField))
            value = msg.append(emptyField).append(" shouldn't be empty").toString();
        return value;
    }

    /**
     * Runs none of the checks in build() here. It passes this configured object and the callback
     * to PlatformService.
     */
    public void build(final PelvoniaAppbuildAsyncCallback callback) {
        new PlatformService(ctx).register(this, callback);
    }

    private PelvoniaApp getPelvoniaApp() {
        // A new instance each time, separate from the one returned by PelvoniaApp.with().
        PelvoniaApp app = new PelvoniaApp(ctx);
        // The sender-id array is shared by reference with this builder, not copied.
        app.setAppId(appId);
        app.setAppSecret(appSecret);
        app.setGcmSenderId(gcmSenderId);
        return app;
    }


}
