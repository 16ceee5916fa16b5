/*
 * Installed on errorAwareAdapter, this adds the same three headers as AuthHeaderInterceptor. Those
 * are the stored username and authToken, read from the default SharedPreferences on every request,
 * plus the android device type. If either preference key is absent, the request goes out with none
 * of them.
 */
package com.landavex.heehaw.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import retrofit.RequestInterceptor;

class SecondaryAuthHeaderInterceptor implements RequestInterceptor {
    final ApiClient client;
    final Context context;

    SecondaryAuthHeaderInterceptor(ApiClient apiClient, Context ctx) {
        client = apiClient;
        context = ctx;
    }

    @Override
    public void intercept(RequestFacade request) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs.contains("username") && prefs.contains("authToken")) {
            request.addHeader("X-HH-API-USERNAME", prefs.getString("username", null));
            request.addHeader("X-HH-API-USER-AUTHENTICATION-TOKEN", prefs.getString("authToken", null));
            request.addHeader("X-HH-API-DEVICE-TYPE", "android");
        }
    }
}
