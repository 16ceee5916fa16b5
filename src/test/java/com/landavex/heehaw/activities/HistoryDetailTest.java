/*
 * Exercises the history screen for one other number, reached from a Home history row or from a
 * name in the favourites drawer. setUp creates "ana" with a number through HomeRun and keeps that
 * number's token for the backend calls that add SMS and calls. open() builds Home, clicks a row,
 * captures the started intent, pauses Home and builds HistoryDetailActivity from that intent, as a
 * device would. Results on the server are read from the user's JSON or, through
 * HomeRun.serverRows, from the history endpoint the app uses. Adapter counts minus one leave out
 * the list's single header row.
 */
package com.landavex.heehaw.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.helpers.VoicemailPlayer;
import com.landavex.heehaw.views.home.HistoricalItemDetailCallView;
import com.landavex.heehaw.views.home.MessageItemView;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import standin.BackendServer;

/** J16, J17: the history with one number, reached from a Home row. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDetailTest {

    private BackendServer backend;
    private JsonObject user;
    private String token;
    /**
     * Home's controller is kept so open() can pause it before the history screen starts.
     */
    private ActivityController<NavigationManagerActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
        user = HomeRun.user(backend);
        // The token of ana's first number; backend.numbers uses it to file incoming SMS and calls
        // under that number.
        token = HomeRun.token(user, 0);
    }

    private ActivityController<HistoryDetailActivity> open() throws Exception {
        // The usual case is a single history row on Home, with the first row tapped.
        return open(1, 0);
    }

    /** Home, then a tap on a history row; Home is paused beneath the history as on a device. */
    private ActivityController<HistoryDetailActivity> open(int rows, int row) throws Exception {
        main = HomeRun.mainScreen();
        // Waits for Home to show exactly rows entries; if the count differs, the wait fails.
        ListView home = HomeRun.rows(main.get(), R.id.fragment_home_lv_historical, rows);
        // The tapped view, its position and its id all come from the same row number.
        home.performItemClick(HomeRun.row(home, row), row, row);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Home is paused only after its intent is captured, since the click is what starts the
        // history screen.
        main.pause();
        return Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup();
    }

    /** The options menu as the action bar asks the activity for it. */
    private static Menu menu(HistoryDetailActivity detail) {
        Menu menu = new RoboMenu(detail);
        // The activity fills the menu itself, so item visibility and titles reflect the contact
        // shown.
        detail.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String credits(HistoryDetailActivity detail) {
        // The credit text sits inside the screen's info panel and is looked up within that panel.
        return ((TextView) detail.findViewById(R.id.activity_story_detail_ipv).findViewById(R.id.view_infopan_tv))
                .getText().toString();
    }

    @Test
    public void j16ShowsCallsSmsAndVoicemailSendsAnSmsAndCalls() throws Exception {
        // Voicemail is switched on in the first number's settings before the calls arrive; after
        // that, the call that carries bytes is expected to show as the voicemail row.
        user.getAsJsonArray("phone_numbers").get(0).getAsJsonObject().getAsJsonObject("phone_number_setting")
                .addProperty("voice_mail_enabled", true);
        backend.numbers.receiveSms("ana", token, HomeRun.FRIEND, "hello");
        backend.numbers.receiveCall("ana", token, HomeRun.FRIEND, 0, null);
        backend.numbers.receiveCall("ana", token, HomeRun.FRIEND, 0, new byte[] {1, 2});
        // Three server events make three rows: the SMS, the missed call, and the call with a
        // recording.
        HistoryDetailActivity detail = open().get();
        ListView list = HomeRun.rows(detail, R.id.activity_story_detail_lv, 3);
        assertTrue(HomeRun.row(list, 0) instanceof MessageItemView);
        assertEquals(detail.getString(R.string.strings_calls_missed), text(HomeRun.row(list, 1)));
        assertEquals(detail.getString(R.string.strings_calls_voicemail), text(HomeRun.row(list, 2)));
        // The panel starts at the wallet's $1.00.
        assertEquals("Credits: $1.00", credits(detail));

        TextView field = (TextView) detail.findViewById(R.id.view_send_message_et_type);
        field.setText("hi there");
        detail.findViewById(R.id.view_send_message_iv_send).performClick();
        // The server confirms, stores the SMS and charges it; the panel shows the new credit.
        AppRun.waitFor("the charged SMS", () -> "Credits: $0.95".equals(credits(detail)));
        // The three earlier rows plus the SMS just sent make 4, once the single header row is
        // subtracted.
        assertEquals(4, list.getAdapter().getCount() - 1);
        // $1.00 less a $0.05 charge leaves 0.95 in the server's wallet, matching the panel.
        assertEquals(0.95, user.getAsJsonObject("wallet").get("credits").getAsDouble(), 0.001);

        // The action bar's right toggle starts a call from ana's number to the friend.
        detail.actionBar.findViewById(R.id.view_action_bar_right_imageview_toggle).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(HomeRun.FRIEND, call.getStringExtra("To"));
        assertEquals(HomeRun.NUMBER, call.getStringExtra("From"));
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.view_historical_item_detail_call_tv_type)).getText().toString();
    }

    @Test
    public void j16SmsRefusedByTheServerSaysWhy() throws Exception {
        backend.numbers.receiveSms("ana", token, HomeRun.FRIEND, "hello");
        // The one-second gap makes the short-code SMS the later one; Home lists newest first, so
        // row 0 is 2468 and row 1 is the friend.
        Thread.sleep(1000);
        backend.numbers.receiveSms("ana", token, "2468", "your code");
        ActivityController<HistoryDetailActivity> shortCode = open(2, 0);
        HistoryDetailActivity detail = shortCode.get();
        HomeRun.rows(detail, R.id.activity_story_detail_lv, 1);
        ((TextView) detail.findViewById(R.id.view_send_message_et_type)).setText("stop");
        detail.findViewById(R.id.view_send_message_iv_send).performClick();
        // The server refuses an SMS to 2468, and the screen must name the number in its message.
        AppRun.waitFor("the invalid number", () -> AppRun.screen(detail).contains("The number 2468 is not valid."));
        // The refused SMS is not added; the list still has only the received one.
        assertEquals(1, HomeRun.rows(detail, R.id.activity_story_detail_lv, 1).getAdapter().getCount() - 1);

        // With the server's credit set to zero, an SMS to a valid number is refused as not
        // authorised.
        user.getAsJsonObject("wallet").addProperty("credits", 0);
        // The short-code screen is paused before Home is built again for the second row.
        shortCode.pause();
        HistoryDetailActivity friend = open(2, 1).get();
        HomeRun.rows(friend, R.id.activity_story_detail_lv, 1);
        ((TextView) friend.findViewById(R.id.view_send_message_et_type)).setText("hi");
        friend.findViewById(R.id.view_send_message_iv_send).performClick();
        AppRun.waitFor("not authorised", () -> AppRun.screen(friend).contains(friend.getString(R.string.not_authorized)));
    }

    @Test
    public void j16BlocksUnblocksAndErasesTheHistoryWithTheNumber() throws Exception {
        backend.numbers.receiveSms("ana", token, HomeRun.STRANGER, "hello");
        HistoryDetailActivity detail = open().get();
        HomeRun.rows(detail, R.id.activity_story_detail_lv, 1);

        TextView block = (TextView) detail.findViewById(R.id.view_contact_options_tv_block);
        // The label flips at once; the server is checked separately below.
        block.performClick();
        assertEquals(detail.getString(R.string.contact_options_blocked), block.getText().toString());
        // receiveSms returning null is taken as the server refusing an SMS from a blocked number;
        // each poll delivers one more SMS.
        AppRun.waitFor("the block on the server", () -> backend.numbers.receiveSms("ana", token, HomeRun.STRANGER, "x") == null);
        block.performClick();
        // After the unblock, the next SMS is accepted again, and the poll stops as soon as one
        // gets through.
        AppRun.waitFor("the unblock on the server", () -> backend.numbers.receiveSms("ana", token, HomeRun.STRANGER, "y") != null);

        // A stranger: only "add contact" and "clean".
        Menu menu = menu(detail);
        // The stranger is not a contact, so chat and profile are hidden.
        assertFalse(menu.findItem(R.id.history_menu_chat).isVisible());
        assertFalse(menu.findItem(R.id.history_menu_profile).isVisible());
        assertTrue(menu.findItem(R.id.history_menu_add_contact).isVisible());
        shadowOf(detail).clickMenuItem(R.id.history_menu_add_contact);
        Intent add = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddOrEditContactActivity.class.getName(), add.getComponent().getClassName());
        // The add-contact screen is given the stranger's number to prefill.
        assertEquals(HomeRun.STRANGER, add.getStringExtra("contactNumber"));

        shadowOf(detail).clickMenuItem(R.id.history_menu_clean);
        // The erase dialog's erase button clears the history at once, before the server has
        // answered.
        AppRun.dialog().findViewById(R.id.dialog_bomb_tv_erase).performClick();
        assertEquals(0, ((ListView) detail.findViewById(R.id.activity_story_detail_lv)).getAdapter().getCount() - 1);
        // The server's history for the number must reach zero rows too.
        AppRun.waitFor("the erase on the server", () -> HomeRun.serverRows(user, token) == 0);
    }

    @Test
    public void j16FromTheFavouritesAContactsMenuOpensChatProfileFavouriteAndErases() throws Exception {
        JsonObject bob = backend.addUser("bob", "bob@example.com", "secret2");
        backend.store.giveNumber("bob", "+14155550102", "prd-us-30");
        // bob gets push fields on the server; the chat item is expected to be visible for this
        // contact.
        bob.addProperty("push_api_jid", "bob@chat");
        bob.addProperty("push_api_username", "bob");
        // Not a favourite, so bob appears in the right drawer's other-contacts list, not in the
        // favourites.
        JsonObject contact = HomeRun.contact(user, "Bob Stone", "+14155550102", false);
        backend.numbers.receiveSms("ana", token, "+14155550102", "hello");
        main = HomeRun.mainScreen();
        ListView others = HomeRun.rows(main.get(), R.id.fragment_menu_right_contacts, 1);
        // The row view is built from the adapter and its name is clicked; this list has no header
        // offset.
        others.getAdapter().getView(0, null, others)
                .findViewById(R.id.view_favourite_contact_item_view_textview_name).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
        HomeRun.rows(detail, R.id.activity_story_detail_lv, 1);

        Menu menu = menu(detail);
        assertFalse(menu.findItem(R.id.history_menu_add_contact).isVisible());
        assertTrue(menu.findItem(R.id.history_menu_chat).isVisible());
        shadowOf(detail).clickMenuItem(R.id.history_menu_chat);
        // HomeRun.started gives the short class name of the activity that was started, or null if
        // none.
        assertEquals("ConversationActivity", HomeRun.started(detail));
        shadowOf(detail).clickMenuItem(R.id.history_menu_profile);
        assertEquals("ContactDetailActivity", HomeRun.started(detail));

        // The favourite item's title offers adding, because the contact starts as not a favourite.
        assertEquals(detail.getString(R.string.contact_options_favorites), menu.findItem(R.id.history_menu_add_favorite).getTitle());
        shadowOf(detail).clickMenuItem(R.id.history_menu_add_favorite);
        // The server's contact record must turn favourite.
        AppRun.waitFor("the favourite on the server", () -> contact.get("favourite").getAsBoolean());
        // The menu is built again so the title shows the new state: remove from favourites.
        assertEquals(detail.getString(R.string.contact_options_remove_favorites),
                menu(detail).findItem(R.id.history_menu_add_favorite).getTitle());

        shadowOf(detail).clickMenuItem(R.id.history_menu_clean);
        AppRun.dialog().findViewById(R.id.dialog_bomb_tv_erase).performClick();
        AppRun.waitFor("the erase on the server", () -> HomeRun.serverRows(user, token) == 0);
    }

    @Test
    public void j17VoicemailRowPlaysTheRecording() throws Exception {
        user.getAsJsonArray("phone_numbers").get(0).getAsJsonObject().getAsJsonObject("phone_number_setting")
                .addProperty("voice_mail_enabled", true);
        String url = backend.numbers.receiveCall("ana", token, HomeRun.STRANGER, 0, new byte[] {1, 2, 3})
                .get("voice_mail_url").getAsString();
        // The platform's player streams the URL the app gives it: the recording, 2 s long here.
        try (InputStream in = new URL(url + "?.wav").openStream()) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
        // Gives the shadow player a 2000 ms duration and zero preparation delay for that source,
        // so playback ends after two seconds of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url + "?.wav"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<HistoryDetailActivity> controller = open();
        HistoryDetailActivity detail = controller.get();
        ListView list = HomeRun.rows(detail, R.id.activity_story_detail_lv, 1);
        View row = HomeRun.row(list, 0);
        assertTrue(row instanceof HistoricalItemDetailCallView);

        // A tap on the voicemail row starts playback and shows the player dialog.
        row.performClick();
        assertTrue(VoicemailPlayer.isPlaying);
        assertTrue(AppRun.showing(AppRun.dialog()));
        row.performClick();
        // A second tap while playing is expected to raise a toast instead of a second playback.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time pass the 2 s recording, so playback ends and the dialog
        // closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(VoicemailPlayer.isPlaying);
        assertFalse(AppRun.showing(AppRun.dialog()));

        // Leaving the screen stops the playback.
        row.performClick();
        assertTrue(VoicemailPlayer.isPlaying);
        // Pausing the screen must stop playback and close the dialog.
        controller.pause();
        assertFalse(VoicemailPlayer.isPlaying);
        assertFalse(AppRun.showing(AppRun.dialog()));
    }
}
