/*
 * Adds the stored username, auth token and an android device-type header to each outgoing API
 * request. If either stored key is missing, no header is added at all, so the request goes out
 * without authentication.
 */
package com.landavex.heehaw.twilio.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import retrofit.RequestInterceptor;

class AuthHeaderInterceptor implements RequestInterceptor {

    final TwilioApiClient client;
    final Context context;

    AuthHeaderInterceptor(TwilioApiClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    @Override
    public void intercept(RequestFacade facade) {
        // Preferences are read on every request, so credentials saved after the client was built
        // still take effect.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.contains("username") && sp.contains("authToken")) {
            facade.addHeader("X-HH-API-USERNAME", sp.getString("username", null));
            facade.addHeader("X-HH-API-USER-AUTHENTICATION-TOKEN", sp.getString("authToken", null));
            facade.addHeader("X-HH-API-DEVICE-TYPE", "android");
        }
    }
}
