/*
 * Keeps the exchange rate for the chosen currency in default shared preferences under exchangeRate
 * and refreshes it in a loop with ExchangeRateAlarmReceiver. Each run needs a stored username. A
 * non-USD currency is fetched from the Yahoo client, and then a one-hour alarm is set that starts
 * the service again through the receiver.
 */
package com.landavex.heehaw.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.landavex.heehaw.api.YahooApiClient;
import com.landavex.heehaw.model.YahooFinanceResult;

public class ExchangeRateService extends IntentService {

    private static final String tag = ExchangeRateService.class.getSimpleName();
    public ExchangeRateService() {
        super("ExchangeRateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(tag, "Getting exchange rate");
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Without a username nothing is fetched, but the next update is still scheduled.
        if(defaultSharedPreferences.contains("username")) {
            String defaultCurrency = defaultSharedPreferences.getString("exchangeRateCurrency", "USD");
            Log.d(tag, "Default currency => " + defaultCurrency);

            // The comparison ignores case, so usd also counts as USD. The rate is then stored as
            // 1, and the return skips scheduling, which stops the hourly loop until something
            // starts the service again.
            if(!"USD".equalsIgnoreCase(defaultCurrency)) {
                try{
                    YahooFinanceResult result = YahooApiClient.getInstance(getApplicationContext()).getExchangeRate2(defaultCurrency);
                    if(result != null) {
                        Log.d(tag, "Exchange rate => " + result.getRate());
                        defaultSharedPreferences.edit().putFloat("exchangeRate", result.getRate()).commit();

                    }
                }catch(Exception ex) {
                    // Errors are ignored; the next update is still scheduled.
                }
            }
            else {
                defaultSharedPreferences.edit().putFloat("exchangeRate", 1F).commit();
                return;
            }
        }
        scheduleNextUpdate();
    }

    private void scheduleNextUpdate(){
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(getApplicationContext(), ExchangeRateAlarmReceiver.class);
        // FLAG_CANCEL_CURRENT with request code 0 replaces any pending intent for this receiver,
        // so repeated runs keep one alarm. set is one-shot: it fires 3600000 ms (one hour) of
        // elapsed time later and wakes the device.
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 3600000,pi);
    }
}
