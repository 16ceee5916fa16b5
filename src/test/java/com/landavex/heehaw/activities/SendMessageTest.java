package com.landavex.heehaw.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.push.PushGCMEventIntentService;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.BackendServer;
import standin.GcmPusher;
import standin.PushPlatformServer;

/** J26: sending an SMS from the send-SMS screen, and SMS arriving while it is open. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {

    /**
     * Number given to bob in the backend store, and used as the "Bob" contact's number.
     */
    private static final String BOB = "+14155550102";

    private BackendServer backend;
    /**
     * The user record from UserWithNumber.add; the number token and the wallet credits are read
     * from it.
     */
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
        user = UserWithNumber.add(backend);
    }

    private String numberToken() {
        // The first number's token tells the backend which of the user's numbers receives the
        // incoming SMS.
        return user.getAsJsonArray("phone_numbers").get(0).getAsJsonObject().get("token").getAsString();
    }

    /** The SMS texts the server delivered to this user, as "from: text". */
    private List<String> smsTo(String username) {
        List<String> texts = new ArrayList<>();
        // Each push is a pair of username and JSON payload; only the given user's pushes are kept,
        // e.g. "+1...: Hello there".
        for (String[] push : backend.numbers.pushes) {
            JsonObject sms = JsonParser.parseString(push[1]).getAsJsonObject();
            if (push[0].equals(username)) {
                texts.add(sms.get("from").getAsString() + ": " + sms.get("content_message").getAsString());
            }
        }
        return texts;
    }

    private static void send(SendMessageActivity screen, String to, String text) {
        // A null recipient leaves the "to" field as it is, so the contact name filled in by the
        // picker is kept.
        if (to != null) {
            ((EditText) screen.findViewById(R.id.activity_send_message_et_to)).setText(to);
        }
        ((EditText) screen.findViewById(R.id.view_send_message_et_type)).setText(text);
        screen.findViewById(R.id.view_send_message_iv_send).performClick();
    }

    @Test
    public void j26SendToATypedNumberAndToAPickedContactAndReceiveLive() throws Exception {
        backend.addUser("bob", "bob@example.com", "secret1");
        backend.store.giveNumber("bob", BOB, "prd-us-30");
        UserWithNumber.contact(user, "Bob", BOB);
        UserWithNumber.phoneBook();
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        // The bottom bar's right action is what opens the send-SMS screen.
        main.get().findViewById(R.id.view_bottom_bar_right_action).performClick();
        ActivityController<SendMessageActivity> sms = UserWithNumber.open(main, SendMessageActivity.class);
        SendMessageActivity screen = sms.get();
        LinearLayout bubbles = (LinearLayout) screen.findViewById(R.id.activity_send_message_ll_container);

        send(screen, BOB, "Hello there");
        // Each sent SMS adds one bubble to the container.
        AppRun.waitFor("the bubble", () -> bubbles.getChildCount() == 1);
        AppRun.waitFor("the SMS at Bob's", () -> smsTo("bob").size() == 1);
        assertEquals(UserWithNumber.NUMBER + ": Hello there", smsTo("bob").get(0));

        // A picked app contact: the SMS goes to the contact's number.
        screen.findViewById(R.id.activity_send_message_iv_agenda).performClick();
        ActivityController<SelectContactActivity> picker = UserWithNumber.open(sms, SelectContactActivity.class);
        ListView contacts = (ListView) picker.get().findViewById(R.id.fragment_contacts_lv_contacts);
        // The app's contact list is expected to show three entries; the first row is clicked, then
        // the first entry of the dialog that follows.
        AppRun.waitFor("the contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 3);
        contacts.getAdapter().getView(0, null, contacts).performClick();
        ((ListView) AppRun.dialog().findViewById(R.id.dialog_list_listview)).performItemClick(null, 0, 0);
        UserWithNumber.back(sms, picker);
        // The recipient field shows the contact's name, yet the SMS below is expected at Bob's
        // number.
        assertEquals("Bob", ((EditText) screen.findViewById(R.id.activity_send_message_et_to)).getText().toString());
        send(screen, null, "Hi Bob");
        AppRun.waitFor("the second SMS at Bob's", () -> smsTo("bob").size() == 2);
        assertEquals(UserWithNumber.NUMBER + ": Hi Bob", smsTo("bob").get(1));

        // An SMS arrives while the screen is open.
        String push = backend.numbers.receiveSms("ana", numberToken(), BOB, "Got it");
        Map<String, String> extras = PushPlatformServer.get().pushToDevices(PreferenceManager
                .getDefaultSharedPreferences(screen).getString("prefsPushToken", null), JsonParser.parseString(push).getAsJsonObject());
        GcmPusher.deliver(screen, extras);
        Intent[] pushed = new Intent[1];
        AppRun.waitFor("the push service started", () -> {
            // Started services are drained until the push service's intent is found; intents of
            // other services are dropped.
            while ((pushed[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (pushed[0].getComponent().getClassName().equals(PushGCMEventIntentService.class.getName())) {
                    return true;
                }
            }
            return false;
        });
        Robolectric.buildIntentService(PushGCMEventIntentService.class, pushed[0]).create().handleIntent();
        // Three bubbles are the two SMS sent earlier plus the incoming one.
        AppRun.waitFor("the incoming bubble", () -> bubbles.getChildCount() == 3);
        assertTrue(AppRun.screen(screen).contains("Got it"));
    }

    @Test
    public void j26TheServerRefusesBadOrForbiddenNumbers() throws Exception {
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        main.get().findViewById(R.id.view_bottom_bar_right_action).performClick();
        SendMessageActivity screen = UserWithNumber.open(main, SendMessageActivity.class).get();
        // No recipient.
        send(screen, "", "Hello");
        // An empty recipient is caught before anything is sent, so the message is on screen at
        // once without waiting.
        assertTrue(AppRun.screen(screen).contains(screen.getString(R.string.error_select_contact_or_number)));
        AppRun.dialog().dismiss();
        // Not a number: -1.
        send(screen, "12", "Hello");
        AppRun.waitFor("the invalid number message", () -> AppRun.showing(AppRun.dialog())
                && AppRun.screen(screen).contains(screen.getString(R.string.error_call_number_not_valid, "12")));
        AppRun.dialog().dismiss();
        // International SMS from a number that may not send them: 0.
        send(screen, "+442079460555", "Hello");
        AppRun.waitFor("the not authorised message", () -> AppRun.showing(AppRun.dialog())
                && AppRun.screen(screen).contains(screen.getString(R.string.not_authorized)));
        // Neither refused SMS was pushed anywhere, and the wallet still holds 1.0 credits.
        assertTrue(backend.numbers.pushes.isEmpty() && user.getAsJsonObject("wallet").get("credits").getAsDouble() == 1.0);
    }
}
