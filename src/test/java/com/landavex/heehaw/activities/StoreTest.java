/*
 * Robolectric tests of the store, reached from the wallet or from a call that is refused. They use
 * PurchaseFlowTest's helpers to pick list rows, buy, and let Google Play answer. They steer the
 * billing service through its static paid flag and owned map, and tearDown resets the billing
 * state through PurchaseFlowTest.unpaidPlay because those fields outlive each test. The tests
 * cover buying credit, refused and unrecorded purchases, and renewing a number by picking another.
 * The j41 tests dial a number from the main screen and follow the prompt's OK into the purchase
 * flow or the credit store.
 */
package com.landavex.heehaw.activities;

import static com.landavex.heehaw.activities.PurchaseFlowTest.buy;
import static com.landavex.heehaw.activities.PurchaseFlowTest.pick;
import static com.landavex.heehaw.activities.PurchaseFlowTest.playAnswers;
import static com.landavex.heehaw.activities.PurchaseFlowTest.text;
import static com.landavex.heehaw.activities.PurchaseFlowTest.verifiedPurchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.model.PurchaseError;
import com.landavex.heehaw.storage.PurchaseErrorStore;
import com.landavex.hmp.release.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BackendServer;

/** J38-J39: the store for calling credit and for renewing a number, opened from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
    }

    @After
    public void tearDown() {
        // The tests set InAppBillingService's static fields, so they are reset after each test to
        // keep the next one unpaid.
        PurchaseFlowTest.unpaidPlay();
    }

    @Test
    public void j38BuyCallingCredit() throws Exception {
        StoreActivity store = creditStore();
        pick(store, R.id.fragment_store_credit_products_lv, null);
        // The confirmation names the product and its price, here "5 credit" at "$4.99".
        assertEquals(store.getString(R.string.store_dialog_purchase_text, "5 credit", "$4.99"),
                text(AppRun.dialog(), R.id.dialog_purchase_text));
        AppRun.dialog().findViewById(R.id.dialog_purchase_tv_buy).performClick();
        // paid is still false, so Play's answer is a cancel and the store shows the canceled
        // error.
        playAnswers(store);
        assertEquals(store.getString(R.string.inapp_purchase_canceled), text(AppRun.dialog(), R.id.dialog_error_tv_error));

        // Now Play charges, the purchase is verified and the server adds the credit. The expected
        // 6.0 is the server balance after the 5 credit bought, compared within 0.001 because it is
        // a double.
        InAppBillingService.paid = true;
        pick(store, R.id.fragment_store_credit_products_lv, null);
        AppRun.dialog().findViewById(R.id.dialog_purchase_tv_buy).performClick();
        verifiedPurchase(store);
        AppRun.waitFor("the store to close", store::isFinishing);
        assertEquals(6.0, backend.users.get("ana").getAsJsonObject("wallet").get("credits").getAsDouble(), 0.001);
        // An empty owned map means the bought item was consumed, so it can be bought again.
        assertTrue(InAppBillingService.owned.isEmpty());
    }

    @Test
    public void j38AlreadyOwnedAndUnrecordedPurchasesAreReported() throws Exception {
        StoreActivity store = creditStore();
        // Bought elsewhere and not consumed yet: Play refuses a second purchase.
        InAppBillingService.owned.put("t1", "{\"productId\":\"credit_5\",\"purchaseToken\":\"t1\"}");
        pick(store, R.id.fragment_store_credit_products_lv, null);
        AppRun.dialog().findViewById(R.id.dialog_purchase_tv_buy).performClick();
        PurchaseFlowTest.settle(store);
        assertEquals(store.getString(R.string.inapp_already_item_owned), text(AppRun.dialog(), R.id.dialog_error_tv_error));

        // Paid, but the server can't be reached: the user is told and the purchase is logged.
        InAppBillingService.owned.clear();
        InAppBillingService.paid = true;
        pick(store, R.id.fragment_store_credit_products_lv, null);
        AppRun.dialog().findViewById(R.id.dialog_purchase_tv_buy).performClick();
        // The backend stops after Buy but before Play answers, so the payment succeeds while the
        // upload to the server fails.
        backend.stop();
        try {
            verifiedPurchase(store);
            AppRun.waitFor("the warning", () -> AppRun.screen(store).contains(store.getString(R.string.store_purchase_upload_failed)));
        } finally {
            backend.resume();
        }
        // The failure is logged at the upload step, and the store stays open so the warning can be
        // read.
        assertEquals(PurchaseError.Steps.UPLOAD_TO_SERVER, PurchaseErrorStore.getInstance(store).getErrors().get(0).getErrorAtStep());
        assertTrue(!store.isFinishing());
    }

    @Test
    public void j39RenewANumberWithAnotherNumber() throws Exception {
        UserWithNumber.add(backend);
        // The server record of the user's first number. It is read again after the purchase to see
        // the new number and expiry.
        JsonObject number = backend.users.get("ana").getAsJsonArray("phone_numbers").get(0).getAsJsonObject();
        String expiry = number.get("expiration_date").getAsString();
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        UserWithNumber.openMenu(main.get(), R.string.menu_store);
        ListView numbers = (ListView) main.get().findViewById(R.id.fragment_wallet_phone_list_lv);
        // The action button on row 1 of the wallet's phone list opens the store for renewing a
        // number.
        numbers.getAdapter().getView(1, null, numbers).findViewById(R.id.view_wallet_phone_action_btn).performClick();
        StoreActivity store = open(main);
        ListView packages = (ListView) store.findViewById(R.id.fragment_store_package_listview);
        AppRun.waitFor("the two packages (and the list's footer)", () -> packages.getCount() == 3);
        // Back from a package's purchase screen, popping it as a device's back key does, lists the packages again.
        pick(store, R.id.fragment_store_package_listview, null);
        // Popping the back stack directly imitates the device's back key. The wait checks the
        // package list is rebuilt with its three rows and that no dialog is left over.
        store.getFragmentManager().popBackStackImmediate();
        AppRun.waitFor("the packages again", () -> store.findViewById(R.id.fragment_store_package_listview) != null
                && ((ListView) store.findViewById(R.id.fragment_store_package_listview)).getCount() == 3
                && !AppRun.showing(AppRun.dialog()));

        // Tapping the number field opens the state list, then the numbers of the picked state. The
        // chosen number then appears in the field.
        store.findViewById(R.id.fragment_package_list_phone_number).performClick();
        PurchaseFlowTest.settle(store);
        pick(store, R.id.fragment_purchase_state_phones_states_lv, "California");
        AppRun.waitFor("the numbers", () -> store.findViewById(R.id.fragment_purchase_state_phones_numbers_lv).isShown());
        pick(store, R.id.fragment_purchase_state_phones_numbers_lv, "+14155550103");
        assertEquals("+14155550103", text(store, R.id.fragment_package_list_phone_number));

        InAppBillingService.paid = true;
        pick(store, R.id.fragment_store_package_listview, null);
        buy(store);
        verifiedPurchase(store);
        AppRun.waitFor("the store to close", store::isFinishing);
        assertEquals("+14155550103", number.get("phone_number").getAsString());
        // The dates are compared as strings, which orders them only when their format puts the
        // largest unit first. A later string means the expiry moved forward.
        assertTrue(number.get("expiration_date").getAsString().compareTo(expiry) > 0);
    }

    @Test
    public void j41WithoutANumberPickYourNumberOpensThePurchaseFlow() throws Exception {
        // A validated user with a session but no number, so the call prompt offers to pick a
        // number.
        JsonObject user = backend.addUser("ana", "ana@example.com", "secret1");
        user.addProperty("validation_status", 3);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("username", "ana")
                .putString("authToken", user.get("authentication_token").getAsString()).commit();
        assertEquals(PurchaseFlowActivity.class.getName(), gate(R.string.pick_your_number_title).getComponent().getClassName());
    }

    @Test
    public void j41WithoutCreditBuyCreditOpensTheCreditStore() throws Exception {
        // A user with a number but zero credits, so the call prompt offers to buy credit. The
        // store must open in credit mode through keyPurchaseCredits.
        UserWithNumber.add(backend).getAsJsonObject("wallet").addProperty("credits", 0);
        Intent store = gate(R.string.no_credits);
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getBooleanExtra("keyPurchaseCredits", false));
    }

    /** Calls a number from the dialer of the main screen; the prompt with this title answers; its OK starts what it offers. */
    private Intent gate(int title) throws Exception {
        // The main screen is built from the intent the splash started, as the launcher flow would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.waitFor("the splash to finish", splash::isFinishing);
        NavigationManagerActivity main = Robolectric.buildActivity(NavigationManagerActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The prompts depend on the loaded user's number and credit, so the call is made only once
        // the data store holds the user with a wallet.
        AppRun.waitFor("the user", () -> HeeHaw.getDataStore().getUser(main).getWallet() != null);
        main.findViewById(R.id.fragment_home_bottom_bar).findViewById(R.id.view_bottom_bar_center_action).performClick();
        Activity dialer = Robolectric.buildActivity(DialerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) dialer.findViewById(R.id.fragment_dialer_number_tv)).setText("4155550199");
        dialer.findViewById(R.id.fragment_dialer_bottom_bar).findViewById(R.id.view_bottom_bar_center_action).performClick();
        // The title tells which prompt answered the call. OK then starts the screen the prompt
        // offers, and that intent is returned.
        assertEquals(dialer.getString(title),
                text(AppRun.dialog(), R.id.dialog_confirmation_tv_title));
        AppRun.dialog().findViewById(R.id.dialog_confirmation_textview_ok).performClick();
        return shadowOf(dialer).getNextStartedActivity();
    }

    /** The credit store as the wallet's buy-credit button opens it, its products priced. */
    private StoreActivity creditStore() throws Exception {
        UserWithNumber.add(backend);
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        UserWithNumber.openMenu(main.get(), R.string.menu_store);
        main.get().findViewById(R.id.fragment_wallet_buy_credit_btn).performClick();
        StoreActivity store = open(main);
        ListView credits = (ListView) store.findViewById(R.id.fragment_store_credit_products_lv);
        // The list count shows the credit products have been loaded with their prices before the
        // store is used.
        AppRun.waitFor("the priced credit", () -> credits.getCount() == 3);
        return store;
    }

    /** The store as the main screen started it. */
    static StoreActivity open(ActivityController<NavigationManagerActivity> main) {
        // Checks that the intent started by the main screen is for the store, then builds the
        // store from that same intent so its extras arrive.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(StoreActivity.class, next).setup().get();
    }
}
