/*
 * Robolectric tests of the wallet screen, of the device currency the app works out from Play
 * prices, of the exchange-rate service with its hourly alarm, and of the credit refresh a push
 * triggers. Each test starts from the backend AppRun.fresh returns, adds the signed-in user
 * through UserWithNumber and reaches the main screen through the splash. Services are run
 * explicitly with PurchaseFlowTest.runService when a test needs their effect, and
 * PurchaseFlowTest.unpaidPlay runs after every test. knownRate presets the currency so server
 * prices show unconverted in dollars.
 */
package com.landavex.heehaw.activities;

import static com.landavex.heehaw.activities.PurchaseFlowTest.runService;
import static com.landavex.heehaw.activities.PurchaseFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.billing.Inventory;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetails;
import com.landavex.heehaw.billing.SkuDetailsItem;
import com.landavex.heehaw.push.PushGCMEventIntentService;
import com.landavex.heehaw.services.ExchangeRateAlarmReceiver;
import com.landavex.heehaw.services.ExchangeRateService;
import com.landavex.heehaw.services.PurchaseCheckerService;
import com.landavex.hmp.release.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import standin.BackendServer;
import standin.GcmPusher;
import standin.PushPlatformServer;

/** J40, J42-J44: the wallet, the device currency, the exchange rate service and the refresh push. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Set by setUp for each test; tests add users, numbers and expiries through its store.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
    }

    @After
    public void tearDown() {
        PurchaseFlowTest.unpaidPlay();
    }

    /** The device currency as an earlier first start left it: Play's prices are the server's. */
    static void knownRate() {
        // A rate of 1 with the "$" symbol shows server prices unconverted, which the "$3.00" and
        // "$1.00" checks rely on; j42 leaves these keys unset and waits for the app to write the
        // rate.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("exchangeRateSimulated", 1f).putString("deviceCurrencySymbol", "$").commit();
    }

    @Test
    public void j40WalletShowsBalanceAndNumbersWithExpiryColours() throws Exception {
        UserWithNumber.add(backend);
        knownRate();
        // giveNumber returns the number's record, whose token is what expireNumber takes.
        String gb = backend.store.giveNumber("ana", "+442079460101", "prd-gb-30").get("token").getAsString();
        // Expiry offsets as the rows show them: 3 reads as "expires in 2 days", -2 as expired with
        // renew still offered, -40 as expired with the renew button hidden; the first number reads
        // 29 days.
        backend.store.expireNumber("ana", gb, 3);
        String es = backend.store.giveNumber("ana", "+34910000101", "prd-es-30").get("token").getAsString();
        backend.store.expireNumber("ana", es, -2);
        String old = backend.store.giveNumber("ana", "+34910000102", "prd-es-30").get("token").getAsString();
        backend.store.expireNumber("ana", old, -40);
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        UserWithNumber.openMenu(main.get(), R.string.menu_store);
        Context c = main.get();

        // The balance appears with the known rate's "$" symbol.
        assertEquals("$3.00", text(main.get(), R.id.fragment_wallet_credit_balance));
        ListView rows = (ListView) main.get().findViewById(R.id.fragment_wallet_phone_list_lv);
        // Five rows for four numbers: position 0 is not a number row, so the loop reads positions
        // 1 to 4.
        assertEquals(5, rows.getCount());
        // Row, expiry text, its colour, whether the renew button shows.
        Object[][] expected = {
                {UserWithNumber.NUMBER, c.getString(R.string.expires_in_days, 29), R.color.blue_light, View.VISIBLE},
                {"+442079460101", c.getString(R.string.expires_in_days, 2), R.color.red, View.VISIBLE},
                {"+34910000101", c.getString(R.string.expired), R.color.red, View.VISIBLE},
                {"+34910000102", c.getString(R.string.expired), R.color.red, View.INVISIBLE}};
        for (int i = 0; i < expected.length; i++) {
            // The adapter builds each row directly, so no layout pass is needed; i + 1 skips
            // position 0.
            View row = rows.getAdapter().getView(i + 1, null, rows);
            TextView expiry = (TextView) row.findViewById(R.id.view_wallet_phone_credit_expiring);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.view_wallet_phone_number)).getText().toString());
            assertEquals(expected[i][1], expiry.getText().toString());
            // Text colours compare as resolved ARGB values, so the expected colour resource is
            // looked up first.
            assertEquals(c.getResources().getColor((Integer) expected[i][2]), expiry.getCurrentTextColor());
            assertEquals(expected[i][3], row.findViewById(R.id.view_wallet_phone_action_btn).getVisibility());
        }
    }

    @Test
    public void j42DeviceCurrencyFromPlayPricesAndLeftoversConsumed() throws Exception {
        UserWithNumber.add(backend);
        // The price Play reports in this test; unpaidPlay runs afterwards in tearDown.
        InAppBillingService.price = "€9.00";
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
        // The rate is written after the app queries Play, so the test waits for the key instead of
        // reading it at once.
        AppRun.waitFor("the device currency", () -> prefs.contains("exchangeRateSimulated"));
        // The largest Play price / server price: 9.00 / 4.99.
        assertEquals(9.00 / 4.99, prefs.getFloat("exchangeRateSimulated", 0), 0.0001);
        // With the rate 9.00 / 4.99 ≈ 1.8036, the credit panel reads €1.80 where j44 reads $1.00
        // at rate 1.
        assertEquals("Credits: €1.80", text(main.get(), R.id.view_infopan_tv));

        // A purchase left owned on Play, as the billing helper reports it once its signature is checked.
        String leftover = "{\"productId\":\"credit_5\",\"purchaseToken\":\"left.1\",\"developerPayload\":\"\"}";
        // Recorded as owned on Play, so its consumption shows as this map becoming empty.
        InAppBillingService.owned.put("left.1", leftover);
        // The constructor and the addPurchase and addSkuDetails methods are reached through
        // getDeclared lookups, each made accessible before it is called, to build an inventory as
        // the billing helper would.
        Constructor<Inventory> make = Inventory.class.getDeclaredConstructor();
        make.setAccessible(true);
        Inventory inventory = make.newInstance();
        Method add = Inventory.class.getDeclaredMethod("addPurchase", SkuDetailsItem.class);
        add.setAccessible(true);
        add.invoke(inventory, new SkuDetailsItem("inapp", leftover, "signature"));
        add = Inventory.class.getDeclaredMethod("addSkuDetails", SkuDetails.class);
        add.setAccessible(true);
        // The SKU details give the leftover product its Play price, the same €9.00 the rate came
        // from.
        add.invoke(inventory, new SkuDetails("inapp", "{\"productId\":\"credit_5\",\"price\":\"€9.00\"}"));
        // A result code of 0 with "Success" is handed over as a successful inventory query; the
        // updater then consumes the leftover, which the wait below observes.
        new ExchangeRateUpdater(main.get()).onInventoryResult(new Purchase(0, "Success"), inventory);
        AppRun.waitFor("the leftover consumed", InAppBillingService.owned::isEmpty);
    }

    @Test
    public void j43ChosenCurrencyRateFetchedThenHourly() throws Exception {
        UserWithNumber.add(backend);
        knownRate();
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        UserWithNumber.openMenu(main.get(), R.string.menu_settings);
        Spinner currencies = (Spinner) main.get().findViewById(R.id.fragment_settings_currency);
        // Position 2 of the currency list is EUR, which the next line checks.
        currencies.setSelection(2);
        assertEquals("EUR", currencies.getSelectedItem());
        // The service is run explicitly so the EUR rate is fetched and stored under exchangeRate.
        runService(ExchangeRateService.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
        assertEquals(0.9215f, prefs.getFloat("exchangeRate", 0), 0.00001);

        // An hour later the alarm runs the service again.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.get().getSystemService(Context.ALARM_SERVICE));
        // Picks the alarm whose PendingIntent targets ExchangeRateAlarmReceiver, skipping alarms
        // without an operation; get() fails the test if no such alarm is scheduled.
        ShadowAlarmManager.ScheduledAlarm next = alarms.getScheduledAlarms().stream().filter(a -> a.operation != null
                && ExchangeRateAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().get();
        // Due one hour (3,600,000 ms) after now on the elapsed-realtime clock, within one second.
        assertEquals(SystemClock.elapsedRealtime() + 3600000, next.triggerAtTime, 1000);
        // The currency is switched only in the preferences, so the second run shows the service
        // reads the chosen currency each time it runs.
        prefs.edit().putString("exchangeRateCurrency", "GBP").commit();
        // Sending the alarm's PendingIntent does what its trigger would; the service it leads to
        // is then run explicitly.
        next.operation.send();
        runService(ExchangeRateService.class);
        // GBP's rate replaces EUR's under the same key.
        assertEquals(0.7912f, prefs.getFloat("exchangeRate", 0), 0.00001);
    }

    @Test
    public void j44RefreshPushUpdatesTheCreditPanel() throws Exception {
        JsonObject user = UserWithNumber.add(backend);
        knownRate();
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        // The starting credit as shown at rate 1.
        assertEquals("Credits: $1.00", text(main.get(), R.id.view_infopan_tv));
        // Only the backend record changes here; the panel can show it only after the push below.
        user.getAsJsonObject("wallet").addProperty("credits", 7.5);
        // The push is addressed to the token the app saved as prefsPushToken, and GcmPusher hands
        // the delivered message to the app.
        GcmPusher.deliver(main.get(), PushPlatformServer.get().pushToDevices(PreferenceManager.getDefaultSharedPreferences(main.get())
                .getString("prefsPushToken", null), JsonParser.parseString("{\"type\":\"refresh\"}").getAsJsonObject()));
        // The push handler runs first, then PurchaseCheckerService; the panel updates
        // asynchronously, so the new credit is awaited rather than read at once.
        runService(PushGCMEventIntentService.class);
        runService(PurchaseCheckerService.class);
        AppRun.waitFor("the new credit", () -> "Credits: $7.50".equals(text(main.get(), R.id.view_infopan_tv)));
    }
}
