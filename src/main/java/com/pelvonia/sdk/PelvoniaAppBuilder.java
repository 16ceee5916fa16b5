/*
 * A fluent front end for configuring and running device registration. Each setter forwards to a
 * PelvoniaAppBuilderImplementation and returns this for chaining. build() runs registration
 * synchronously and either returns the app or throws. build(callback) uses the implementation's
 * async path and, on success, requests app information through ChatManagerService and then starts
 * MessageService.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.content.Intent;

import com.pelvonia.sdk.Callbacks.PelvoniaAppbuildAsyncCallback;

/**
 * This class allows to do the connection to the Backend (/api/v1/apps/{appId}/devices)
 */
public class PelvoniaAppBuilder {

    private PelvoniaAppBuilderImplementation implementation;
    /**
     * Kept exactly as passed in, while the implementation stores the application context instead.
     */
    Context ctx;

    public PelvoniaAppBuilder(Context context) {
        ctx = context;
        implementation = new PelvoniaAppBuilderImplementation(context);
    }


    public PelvoniaAppBuilder setAppId(String appId) {
        implementation.setAppId(appId);
        return this;
    }


    public PelvoniaAppBuilder setAppSecret(String appSecret) {
        implementation.setAppSecret(appSecret);
        return this;
    }


    public PelvoniaAppBuilder setGcmSenderId(String... gcmSenderId) {
        implementation.setGcmSenderId(gcmSenderId);
        return this;
    }


    public PelvoniaAppBuilder setNotificationIcon(int resource) {
        implementation.setNotificationIcon(resource);
        return this;
    }


    public PelvoniaAppBuilder setNotificationIntent(Intent intent) {
        implementation.setNotificationItent(intent);
        return this;
    }


    /**
     * The argument becomes the save-backend-deliveries flag, which saveInPreferences writes when a
     * new registration runs.
     */
    public PelvoniaAppBuilder saveBackendDeliveries(boolean saveErrors) {
        implementation.setSaveBackendDeliveries(saveErrors);
        return this;
    }

    /**
     * This method call the build in PelvoniaAppBuilderImplementations to do the connections
     *
     * @return PelvoniaApp
     * @throws PelvoniaError
     */
    public PelvoniaApp build() throws PelvoniaError {
        return implementation.build();
    }

    /**
     * This method call the build in PelvoniaAppBuilderImplementations to do the connections,
     * reporting the result through the callback
     */

    public void build(final PelvoniaAppbuildAsyncCallback callback) {
        // Wraps the caller's callback. Success is not forwarded directly: the app and the original
        // callback go to ChatManagerService.getAppInformation instead. Errors pass straight
        // through.
        implementation.build(new PelvoniaAppbuildAsyncCallback() {
            @Override
            public void onPelvoniaAppBuild(PelvoniaApp app) {
                new ChatManagerService(ctx).getAppInformation(app, callback);
                // MessageService is started right after the information request is issued, without
                // waiting for its result.
                Intent intent = new Intent(ctx, MessageService.class);
                ctx.startService(intent);
            }

            @Override
            public void onError(PelvoniaError exception) {
                callback.onError(exception);
            }
        });

    }


}
