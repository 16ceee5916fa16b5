/*
 * Refreshes the stored user from the API on a worker thread. Each start checks for an authToken
 * preference and fetches the user synchronously. If the response has no errors, the user is saved
 * to the data store and a UserRefresh event is posted on the bus. The service is started by the
 * refresh push and by PurchaseCheckerAlarmReceiver and SchedulerSetupReceiver.
 */
package com.landavex.heehaw.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.model.UserRefresh;

public class PurchaseCheckerService extends IntentService {

    private static final String tag = PurchaseCheckerService.class.getSimpleName();

    public PurchaseCheckerService(String name) {
        super(name);
    }

    public PurchaseCheckerService() {
        this("PurchaseCheckerService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        checkPurchase();
    }


    private void checkPurchase() {

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (defaultSharedPreferences.contains("authToken")) {
                refreshUser();
            }
    }

    private void refreshUser() {
        try {
            User user = ApiClient.getInstance(getApplicationContext()).getUserDetailsSync();
            Log.d(tag, "Updating user from pull service");
            // Errors count as absent when the list is null or empty. A null user, or one with
            // errors, leaves the stored user untouched and posts nothing.
            if(user != null && (user.getErrors() == null || user.getErrors().size() == 0)) {
                HeeHaw.getDataStore()
                        .saveUser(getApplicationContext(), user);
                BusProvider.getBus().post(new UserRefresh(user));
            }
        } catch(Exception e) {
            Log.e(tag, "Something went wrong");
            e.printStackTrace();
        }
    }
}
