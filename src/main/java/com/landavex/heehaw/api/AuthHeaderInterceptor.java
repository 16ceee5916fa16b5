/*
 * Adds the three HeeHaw API headers to every request made through apiAdapter. It reads username
 * and authToken from the default SharedPreferences at request time, so stored credential changes
 * apply to the next call without rebuilding the adapter. If either key is missing, no header is
 * added at all.
 */
package com.landavex.heehaw.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import retrofit.RequestInterceptor;

class AuthHeaderInterceptor implements RequestInterceptor {
    final ApiClient client;
    final Context context;

    AuthHeaderInterceptor(ApiClient apiClient, Context ctx) {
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
