package com.landavex.heehaw.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.billing.BillingHelper;
import com.landavex.heehaw.billing.OnPurchaseListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetailsItem;
import com.landavex.heehaw.helpers.PurchaseManager;
import com.landavex.heehaw.purchaseflow.FinishingPurchaseFragment;
import com.landavex.heehaw.services.TwilioPhoneNumberRequestService;
import com.landavex.hmp.release.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import standin.BackendServer;

/** J36-J37: buying a number in the purchase flow. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    /**
     * Replaced before every test; the tests read its store and its users directly, and number()
     * looks up user "ana" here.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
    }

    @After
    public void tearDown() {
        // The InAppBillingService fields are static, so a paid flag or owned item set by one test
        // would still be in place for the next without this reset.
        unpaidPlay();
    }

    @Test
    public void j36BuyANumber() throws Exception {
        UserWithNumber.add(backend);
        PurchaseFlowActivity flow = fromWallet();
        // The "york" search must narrow the area list to exactly one row, which toNumbers asserts
        // before it picks that row and then the given number.
        toSummary(flow, "york", "+12125550112");
        assertEquals("+12125550112", text(flow, R.id.fragment_purchase_screen_tv_number));
        assertEquals("$4.99", text(flow, R.id.fragment_purchase_screen_tv_cost));
        assertTrue(AppRun.screen(flow).contains(flow.getString(R.string.store_purchase_main_text, "US number, 30 days")));

        // Play answers unpaid: the purchase was cancelled and nothing is requested.
        buy(flow);
        // paid is still false from unpaidPlay, so Play's saved answer is an unpaid one, and the
        // app must show the cancelled message without asking the backend for anything.
        playAnswers(flow);
        assertEquals(flow.getString(R.string.inapp_purchase_canceled), text(AppRun.dialog(), R.id.dialog_error_tv_error));
        assertTrue(backend.store.purchases.isEmpty());

        AppRun.dialog().dismiss();
        // With paid set, Play's answer to the second buy is a paid purchase.
        InAppBillingService.paid = true;
        buy(flow);
        // Stands in for the signature-checked success path, delivering Play's purchase straight to
        // the flow's listener.
        verifiedPurchase(flow);
        AppRun.waitFor("the finishing screen", () -> flow.getFragmentManager().findFragmentById(R.id.content_frame)
                instanceof FinishingPurchaseFragment);
        assertTrue(AppRun.screen(flow).contains(flow.getString(R.string.purchasing)));
        // An empty owned set shows that the app consumed the purchase on Play before requesting
        // the number.
        assertTrue("consumed on Play", InAppBillingService.owned.isEmpty());
        // The app starts the request service, but Robolectric does not run it; runService does, so
        // the request reaches the backend.
        runService(TwilioPhoneNumberRequestService.class);
        AppRun.waitFor("the name dialog", () -> AppRun.showing(AppRun.dialog())
                && AppRun.dialog().findViewById(R.id.dialog_rename_phone_name) != null);
        ((EditText) AppRun.dialog().findViewById(R.id.dialog_rename_phone_name)).setText("Office");
        AppRun.dialog().findViewById(R.id.dialog_accept).performClick();
        // Renaming reaches the server asynchronously, so this waits until the stored setting has a
        // name before comparing it.
        AppRun.waitFor("the name on the server", () -> number("+12125550112")
                .getAsJsonObject("phone_number_setting").has("name"));
        assertEquals("Office", number("+12125550112").getAsJsonObject("phone_number_setting").get("name").getAsString());
        // After naming, the flow ends by starting the main navigation screen.
        assertEquals(NavigationManagerActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j36FailedRequestRetryDialogThenJ37RetryWithoutPaying() throws Exception {
        UserWithNumber.add(backend);
        InAppBillingService.paid = true;
        PurchaseFlowActivity flow = fromWallet();
        toSummary(flow, null, "+13105550121");
        buy(flow);
        verifiedPurchase(flow);
        // Someone else gets the number first: the server can't hand it out.
        backend.addUser("bob", "bob@example.com", "secret1");
        backend.store.giveNumber("bob", "+13105550121", "prd-us-30");
        runService(TwilioPhoneNumberRequestService.class);
        AppRun.waitFor("the retry dialog", () -> AppRun.showing(AppRun.dialog())
                && AppRun.dialog().findViewById(R.id.dialog_accept) != null);
        AppRun.dialog().findViewById(R.id.dialog_accept).performClick();

        // J37: the flow again, with the notice, only the failed country, and no Play purchase.
        Intent again = shadowOf(flow).getNextStartedActivity();
        assertEquals(PurchaseFlowActivity.class.getName(), again.getComponent().getClassName());
        // The retry intent is built into a fresh flow activity; its failure notice dialog is
        // already showing after setup.
        PurchaseFlowActivity retry = Robolectric.buildActivity(PurchaseFlowActivity.class, again).setup().get();
        assertEquals(retry.getString(R.string.your_previous_purchase_failed_please_retry),
                text(AppRun.dialog(), R.id.dialog_error_tv_error));
        AppRun.dialog().dismiss();
        AppRun.waitFor("the countries", () -> retry.findViewById(R.id.purchase_flow_countries_country_spinner) != null);
        // The spinner offers one country, only the country of the failed purchase.
        assertEquals(1, ((android.widget.Spinner) retry.findViewById(R.id.purchase_flow_countries_country_spinner)).getCount());
        toNumbers(retry, "cal");
        pick(retry, R.id.purchase_flow_phones_lv, "+14155550102");
        // No intent-sender request means no Play purchase screen was launched for the retry; the
        // earlier payment is reused.
        assertNull(shadowOf(retry).getLastIntentSenderRequest());
        runService(TwilioPhoneNumberRequestService.class);
        AppRun.waitFor("the name dialog", () -> AppRun.showing(AppRun.dialog())
                && AppRun.dialog().findViewById(R.id.dialog_rename_phone_name) != null);
        number("+14155550102");
        // The store still holds the single paid purchase, so the retry did not add a second one.
        assertEquals(1, backend.store.purchases.size());
        // The failure flag that triggered the retry flow is removed once the retried request
        // succeeds.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(retry).contains("prefsTwilioPhoneNumberRequestFailed"));
    }

    @Test
    public void j36NumberAvailableShortly() throws Exception {
        UserWithNumber.add(backend);
        // With this provisioning value on the store, the request service is expected to answer
        // with a notice AlertDialog instead of the name dialog that j36BuyANumber waits for.
        backend.store.provisioning = 60000;
        InAppBillingService.paid = true;
        PurchaseFlowActivity flow = fromWallet();
        toSummary(flow, null, "+13105550122");
        buy(flow);
        verifiedPurchase(flow);
        runService(TwilioPhoneNumberRequestService.class);
        // The check is for an AlertDialog because the name dialog shown on an immediate success is
        // a different dialog.
        AppRun.waitFor("the notice", () -> AppRun.dialog() instanceof AlertDialog && AppRun.showing(AppRun.dialog()));
        ((AlertDialog) AppRun.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(flow);
        assertEquals(NavigationManagerActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
        // Accepting the notice leaves no failure flag, so this is not treated as a failed
        // purchase.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(flow).contains("prefsTwilioPhoneNumberRequestFailed"));
    }

    /** Play as it answers outside these tests: unpaid, nothing owned, the listing's prices. */
    static void unpaidPlay() {
        InAppBillingService.paid = false;
        InAppBillingService.owned.clear();
        InAppBillingService.price = null;
    }

    /** The purchase flow as the wallet's buy row opens it. */
    static PurchaseFlowActivity fromWallet() throws Exception {
        // Opens the store menu on the main screen and builds the first wallet row from its
        // adapter, then clicks that row's buy button.
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        UserWithNumber.openMenu(main.get(), R.string.menu_store);
        ListView numbers = (ListView) main.get().findViewById(R.id.fragment_wallet_phone_list_lv);
        numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.fragment_wallet_buy_phone_btn).performClick();
        // The wallet only records the flow's intent in the shadow; building that intent into a
        // real activity is what starts the flow.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        PurchaseFlowActivity flow = Robolectric.buildActivity(PurchaseFlowActivity.class, next).setup().get();
        AppRun.waitFor("the countries", () -> flow.findViewById(R.id.purchase_flow_countries_next_btn) != null);
        return flow;
    }

    /** Country (preselected) -> Local and the searched area, or Mobile without a search -> the number list. */
    static void toNumbers(PurchaseFlowActivity flow, String area) throws Exception {
        // The country is preselected, so Next is clicked straight away; each settle commits the
        // fragment switch before the next view is looked up.
        flow.findViewById(R.id.purchase_flow_countries_next_btn).performClick();
        settle(flow);
        if (area == null) {
            flow.findViewById(R.id.purchase_flow_types_mobile_btn).performClick();
        } else {
            flow.findViewById(R.id.purchase_flow_types_local_btn).performClick();
            settle(flow);
            ((EditText) flow.findViewById(R.id.purchase_flow_areas_search_et)).setText(area);
            // The search must leave exactly one area, so pick with a null label picks the area
            // that was searched for.
            assertEquals(1, ((ListView) flow.findViewById(R.id.purchase_flow_areas_lv)).getCount());
            pick(flow, R.id.purchase_flow_areas_lv, null);
        }
        // Numbers load asynchronously, so this waits until the list exists and has at least one
        // row.
        AppRun.waitFor("the numbers", () -> flow.findViewById(R.id.purchase_flow_phones_lv) != null
                && ((ListView) flow.findViewById(R.id.purchase_flow_phones_lv)).getCount() > 0);
    }

    /** ... -> the number -> the first package (priced by Play) -> the purchase summary. */
    static void toSummary(PurchaseFlowActivity flow, String area, String number) throws Exception {
        toNumbers(flow, area);
        pick(flow, R.id.purchase_flow_phones_lv, number);
        AppRun.waitFor("the packages", () -> flow.findViewById(R.id.purchase_flow_products_lv) != null);
        // A null label picks the first package, whose price comes from Play.
        pick(flow, R.id.purchase_flow_products_lv, null);
    }

    /** Buy on the summary, then Buy in the confirmation dialog: Play's purchase screen opens. */
    static void buy(Activity activity) throws Exception {
        // The summary's Buy opens a confirmation dialog; its own Buy button is what launches
        // Play's purchase screen.
        activity.findViewById(R.id.fragment_purchase_screen_tv_buy).performClick();
        AppRun.dialog().findViewById(R.id.dialog_purchase_tv_buy).performClick();
        settle(activity);
    }

    static void settle(Activity activity) throws Exception {
        // Runs pending fragment transactions inside AppRun.waitFor; the condition returns true at
        // once, so no real waiting condition is checked.
        AppRun.waitFor("the screen", () -> { activity.getFragmentManager().executePendingTransactions(); return true; });
    }

    /** Clicks the row showing this text, or the first row. */
    static void pick(Activity activity, int listId, String label) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        // Each row is built from the adapter rather than taken from the screen, so rows scrolled
        // out of view can still be matched.
        for (int i = 0; i < list.getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // A null label matches row 0; otherwise the label only has to appear somewhere in the
            // row's combined text.
            if (label == null || texts(row).contains(label)) {
                list.performItemClick(row, i, i);
                settle(activity);
                return;
            }
        }
        // Reached when no row contains the label, for example when a number is no longer offered.
        throw new AssertionError("no row " + label);
    }

    /**
     * Collects the row's text depth-first, with a newline after each child; a row holding
     * TextViews "A" and "B" gives "A\nB\n", and pick's contains check matches on this.
     */
    static String texts(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * The holder must be an Activity or a Dialog; anything else fails the Dialog cast.
     */
    static String text(Object holder, int id) {
        return ((TextView) (holder instanceof Activity ? ((Activity) holder).findViewById(id)
                : ((android.app.Dialog) holder).findViewById(id))).getText().toString();
    }

    JsonObject number(String phone) {
        // Scans the phone_numbers of user "ana", the user the tests buy for, and matches on the
        // phone_number field.
        for (com.google.gson.JsonElement n : backend.users.get("ana").getAsJsonArray("phone_numbers")) {
            if (phone.equals(n.getAsJsonObject().get("phone_number").getAsString())) {
                return n.getAsJsonObject();
            }
        }
        throw new AssertionError("ana has no " + phone);
    }

    /** Runs the service the app started last of this class, as the system would. */
    static void runService(Class<? extends IntentService> type) throws Exception {
        // A one-element array holds the match, because the lambda can only capture an effectively
        // final variable.
        Intent[] started = new Intent[1];
        AppRun.waitFor(type.getSimpleName() + " to start", () -> {
            // Drains every started service each time the condition is checked; intents of other
            // classes are dropped, and the last matching intent wins.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        // Creates the service and hands it the app's own intent, running it once on the test
        // thread.
        Robolectric.buildIntentService(type, started[0]).create().handleIntent();
    }

    /** Play's purchase screen gives its answer to the activity. */
    static Intent playAnswers(Activity activity) throws Exception {
        // Play's answer is the intent saved in the pending intent that the activity launched with
        // its last intent-sender request.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent answer = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // The answer is sent back with the same request code and RESULT_OK, so the activity's
        // result handler treats it as this purchase's reply.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, answer);
        settle(activity);
        return answer;
    }

    /**
     * What the billing helper hands on once a paid purchase passed its signature check (none passes it
     * here, as no key is made): the operation ends and the purchase listener gets success with Play's
     * purchase.
     */
    static void verifiedPurchase(Activity activity) throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent answer = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        Object helper = null;
        // Looks for a PurchaseManager or BillingHelper among the activity's own fields; if several
        // fields qualify, the last one checked is used.
        for (Field f : activity.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            helper = f.get(activity) instanceof PurchaseManager ? f.get(activity) : helper;
            helper = f.get(activity) instanceof BillingHelper ? f.get(activity) : helper;
        }
        // A PurchaseManager wraps the BillingHelper in its "helper" field, so that inner helper is
        // the one used.
        if (helper instanceof PurchaseManager) {
            Field f = PurchaseManager.class.getDeclaredField("helper");
            f.setAccessible(true);
            helper = f.get(helper);
        }
        Field field = BillingHelper.class.getDeclaredField("purchaseListener");
        field.setAccessible(true);
        OnPurchaseListener listener = (OnPurchaseListener) field.get(helper);
        // The listener is read and its field cleared before the operation is ended, so the
        // listener is called only from here.
        field.set(helper, null);
        // notifyTaskDone lives in BillingHelper's superclass; calling it ends the running
        // operation, so the helper can start another one.
        Method done = BillingHelper.class.getSuperclass().getDeclaredMethod("notifyTaskDone");
        done.setAccessible(true);
        done.invoke(helper);
        // Response 0 with "Success", plus an item built from the purchase data and signature
        // extras in Play's answer, is what the listener receives as a successful purchase.
        listener.onPurchaseResult(new Purchase(0, "Success"), new SkuDetailsItem("inapp",
                answer.getStringExtra("INAPP_PURCHASE_DATA"), answer.getStringExtra("INAPP_DATA_SIGNATURE")));
        settle(activity);
    }
}
