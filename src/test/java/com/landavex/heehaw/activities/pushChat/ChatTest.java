/*
 * Robolectric tests of the chat: activating a chat ID, the chat list with its unread counts,
 * filter and delete, finding a user, opening a chat from a contact, a conversation's history,
 * sending and typing, received-message notifications and the chat tutorials. setUp gives each test
 * a fresh backend with the signed-in user and marks the tutorials done. Tests that need a
 * logged-in chat call chatId before chats, so the app signs in to the chat at start; chats then
 * waits for the socket and runs the SDK's MessageService, whose intent started pulls from the
 * started-service queue. Lists are read through row, which joins a row's visible texts with "|" so
 * assertions can match fragments such as "|2|are you there?|".
 */
package com.landavex.heehaw.activities.pushChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.activities.NavigationManagerActivity;
import com.landavex.heehaw.activities.UserWithNumber;
import com.landavex.heehaw.push.PushGCMEventIntentService;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.MessageService;
import com.pelvonia.sdk.PelvoniaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Date;

import standin.BackendServer;
import standin.ChatServer;
import standin.GcmPusher;
import standin.PushPlatformServer;

/** J46-J50, J52: the chat, from the main screen's Chats menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private BackendServer backend;
    /**
     * The signed-in user's backend record; chatId writes its push fields and j49 adds a contact to
     * it.
     */
    private JsonObject ana;
    /**
     * The push platform's chat server: tests send messages and typing through it and read its
     * rosters and received messages.
     */
    private ChatServer chat;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
        ana = UserWithNumber.add(backend);
        chat = PushPlatformServer.get().chat;
        // Marks the general and both chat tutorials as done so no tutorial covers the screens;
        // j47TheChatTutorialsShowOnce removes the two chat ones again.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialDone", true).putBoolean("tutorialChatActivationDone", true)
                .putBoolean("tutorialChatListDone", true).commit();
    }

    /** Gives a backend user a chat id, as the backend's POST /user/push does; returns the jid. */
    static String chatId(JsonObject user, String chatId) {
        // The account is opened on the push platform first; its jid and api token are then copied
        // onto the user, where the app finds them when it signs in.
        JsonObject account = PushPlatformServer.get().openChatAccount(chatId);
        user.addProperty("push_api_username", chatId);
        user.add("push_api_jid", account.get("jid"));
        user.add("push_api_token", account.get("api_token"));
        return account.get("jid").getAsString();
    }

    /** The main screen of ana, whose chat id logs her in to the chat at start; on the Chats screen. */
    static ActivityController<NavigationManagerActivity> chats(String anaJid) throws Exception {
        // chatId must have run before this, since the chat login happens while the app starts.
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        AppRun.waitFor("the chat socket", () -> PushPlatformServer.get().chat.isOnline(anaJid));
        // Run only after the socket is online, because the SDK starts MessageService with its
        // socket and started() must find that intent queued.
        messageService();
        UserWithNumber.openMenu(main.get(), R.string.menu_chats);
        return main;
    }

    /** The intent that started this service, as the system would take it (others are passed over), or null. */
    public static Intent started(Class<?> service) {
        // Each getNextStartedService call removes an intent from the queue, so services started
        // before the wanted one are dropped and a later call cannot find them.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        // null when the queue runs out without a match.
        return null;
    }

    /** Runs the chat SDK's MessageService, which the SDK starts with its socket, as the system would. */
    static void messageService() {
        // create, then startCommand with flags 0 and start id 1, as the first start of the service
        // would run.
        Robolectric.buildService(MessageService.class, started(MessageService.class)).create().startCommand(0, 1);
    }

    static Fragment shown(Activity main) {
        // The fragment the main activity shows under the tag "TheFragment".
        return main.getFragmentManager().findFragmentByTag("TheFragment");
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Unlike UserWithNumber.open, the caller is not paused; a different activity fails the
        // assertEquals, and no started activity throws on the null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void send(Activity conversation, String text) {
        ((EditText) conversation.findViewById(R.id.view_send_message_et_type)).setText(text);
        conversation.findViewById(R.id.view_send_message_iv_send).performClick();
    }

    static int messages(ConversationActivity conversation) {
        // getCount includes header views such as the load-older header, so they are subtracted to
        // count messages alone.
        return conversation.messagesList.getCount() - conversation.messagesList.getHeaderViewsCount();
    }

    /** The send status the chat SDK keeps for a chat's last message. */
    static String lastStatus(Activity activity, String chatJid) {
        // The SDK's stored messages for that chat; moveToLast takes the cursor's final row as the
        // chat's last message.
        Cursor cursor = PelvoniaApp.with(activity).getBaseManager().getMessageManager().getMessagesFromChat(chatJid);
        cursor.moveToLast();
        // The status is read by column name, and the cursor is closed before returning.
        String status = cursor.getString(cursor.getColumnIndex("message_status"));
        cursor.close();
        return status;
    }

    /** The texts a list row shows. */
    static String row(ListView list, int position) {
        StringBuilder out = new StringBuilder();
        // The row is built by the adapter at this position and walked depth first.
        texts(list.getAdapter().getView(position, null, list), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // TextView is checked first, so buttons and edit fields add their text too; a hidden or
        // gone view is skipped with all its children. Example: a row showing name, unread count
        // and last text gives "bob|2|hi|".
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void j46ChoosingAChatIdActivatesTheChat() throws Exception {
        // Another user already holds the chat ID "taken", which the later attempt runs into.
        backend.addUser("bob", "bob@example.com", "secret2").addProperty("push_api_username", "taken");
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        UserWithNumber.openMenu(main.get(), R.string.menu_chats);
        View about = shown(main.get()).getView();
        EditText field = (EditText) about.findViewById(R.id.fragment_chat_list_heehawid_et);
        // The field starts with the username filled in.
        assertEquals("ana", field.getText().toString());
        // one character: marked on the field, nothing sent
        field.setText("a");
        about.findViewById(R.id.fragment_chat_list_done_btn).performClick();
        // The field's error holds the minimum-length message.
        assertEquals(main.get().getString(R.string.error_text_length_min_2), field.getError().toString());
        // a taken chat id: the loading ends, still not activated
        field.setText("Taken");
        about.findViewById(R.id.fragment_chat_list_done_btn).performClick();
        // The wait ends once the loading dialog is gone; the user still has no jid and the
        // activation form stays visible.
        AppRun.waitFor("the answer", () -> !AppRun.showing(AppRun.dialog()));
        assertFalse(ana.has("push_api_jid"));
        assertEquals(View.VISIBLE, about.findViewById(R.id.fragment_chat_list_activation_container).getVisibility());

        field.setText("ana.chat");
        about.findViewById(R.id.fragment_chat_list_done_btn).performClick();
        // The chat list container appears once activation succeeds.
        AppRun.waitFor("the chat list", () -> about.findViewById(R.id.fragment_chat_list_container).getVisibility() == View.VISIBLE);
        String jid = ana.get("push_api_jid").getAsString();
        AppRun.waitFor("the chat socket", () -> chat.isOnline(jid));
        // Exactly one registration id is recorded with the push platform for the new jid.
        assertEquals(1, PushPlatformServer.get().registrationIdsOf(jid).size());
        assertTrue(AppRun.screen(main.get()).contains("Your chat ID: ana.chat"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main.get()).getBoolean("isChatActivated", false));
    }

    @Test
    public void j47TheChatListShowsLastMessagesAndUnreadCountsFiltersAndDeletesAll() throws Exception {
        String anaJid = chatId(ana, "ana");
        String bobJid = PushPlatformServer.get().openChatAccount("bob").get("jid").getAsString();
        String carolJid = PushPlatformServer.get().openChatAccount("carol").get("jid").getAsString();
        long now = System.currentTimeMillis();
        // The two messages are dated two minutes and one minute back, so "are you there?" is the
        // chat's latest; the third is sent with no date.
        chat.sendText(bobJid, anaJid, "hi ana", new Date(now - 120000));
        chat.sendText(bobJid, anaJid, "are you there?", new Date(now - 60000));
        chat.sendText(carolJid, anaJid, "hello from carol");
        // All three messages are sent before the app starts and logs in.
        ActivityController<NavigationManagerActivity> main = chats(anaJid);
        ListView list = (ListView) main.get().findViewById(R.id.fragment_chat_list_listView_chats);
        // a chat's row can show before its messages are stored
        AppRun.waitFor("two chats and their messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && (row(list, 0) + row(list, 1)).contains("|2|are you there?|") && (row(list, 0) + row(list, 1)).contains("|1|hello from carol|"));
        // Row order is not fixed, so both rows are joined and searched; "|2|" and "|1|" are the
        // unread counts before each last message.
        String rows = row(list, 0) + row(list, 1);
        assertTrue(rows, rows.contains("|bob|") && rows.contains("|2|are you there?|"));
        assertTrue(rows, rows.contains("|carol|") && rows.contains("|1|hello from carol|"));

        // The action bar's second option opens the search field.
        main.get().findViewById(R.id.view_action_bar_right_imageview_secondoption).performClick();
        ((EditText) main.get().findViewById(R.id.view_action_bar_search)).setText("car");
        // Typing "car" leaves only the one chat whose row shows "carol".
        AppRun.waitFor("the filtered list", () -> list.getAdapter().getCount() == 1);
        assertTrue(row(list, 0), row(list, 0).contains("|carol|"));

        ((EditText) main.get().findViewById(R.id.view_action_bar_search)).setText("");
        // With the search cleared, deleting the history empties the list and the user's roster on
        // the chat server.
        shadowOf(main.get()).clickMenuItem(R.id.chat_list_menu_delete_history);
        AppRun.waitFor("the emptied list", () -> list.getAdapter().getCount() == 0);
        assertTrue(chat.rosters.get(anaJid).isEmpty());
    }

    @Test
    public void j48FindingAUserByChatIdStartsAChat() throws Exception {
        String anaJid = chatId(ana, "ana");
        // The second user's chat ID is "bobby", which the search result row must show.
        String bobJid = chatId(backend.addUser("bob", "bob@example.com", "secret2"), "bobby");
        ActivityController<NavigationManagerActivity> main = chats(anaJid);
        shadowOf(main.get()).clickMenuItem(R.id.chat_list_menu_new_chat);
        // The new-chat menu item queues a fragment change; running pending transactions makes the
        // toggle button available before it is clicked.
        main.get().getFragmentManager().executePendingTransactions();
        main.get().findViewById(R.id.view_action_bar_right_imageview_toggle).performClick();
        AddChatActivity add = next(main.get(), AddChatActivity.class);

        add.findViewById(R.id.activity_add_chat_invite_friend).performClick();
        // Inviting a friend starts a share chooser rather than an app screen.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(add).getNextStartedActivity().getAction());
        EditText search = (EditText) add.findViewById(R.id.activity_add_chat_search_text);
        search.setText("zz");
        add.findViewById(R.id.activity_add_chat_search_button).performClick();
        // "zz" finds nobody: the not-found text shows in a dialog, which is dismissed before the
        // next search.
        AppRun.waitFor("not found", () -> AppRun.screen(add).contains(add.getString(R.string.add_chat_search_not_found)));
        AppRun.dialog().dismiss();
        search.setText("bob");
        add.findViewById(R.id.activity_add_chat_search_button).performClick();
        ListView results = (ListView) add.findViewById(R.id.activity_add_chat_list_search_results);
        // Results arrive asynchronously, and the adapter is set only once they do.
        AppRun.waitFor("the results", () -> results.getAdapter() != null);
        assertEquals(1, results.getCount());
        assertTrue(row(results, 0), row(results, 0).contains("bobby"));
        // a search that finds nobody leaves the shown result usable
        search.setText("zz");
        add.findViewById(R.id.activity_add_chat_search_button).performClick();
        AppRun.waitFor("not found", () -> AppRun.showing(AppRun.dialog()));
        AppRun.dialog().dismiss();
        // The row from the earlier "bob" search is clicked after the failed search; the activity
        // then finishes and starts the conversation.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        AppRun.waitFor("the conversation", add::isFinishing);
        ConversationActivity conversation = next(add, ConversationActivity.class);
        assertTrue(AppRun.screen(conversation).contains("bobby"));

        send(conversation, "hi bob");
        AppRun.waitFor("the message on the server", () -> chat.messages.size() == 1);
        // The message reaches the chat server addressed to the found user's jid.
        assertEquals(bobJid, chat.messages.get(0).get("to").getAsString());
    }

    @Test
    public void j49AContactsChatButtonOpensTheChat() throws Exception {
        String anaJid = chatId(ana, "ana");
        String bobJid = chatId(backend.addUser("bob", "bob@example.com", "secret2"), "bob");
        // A backend contact linked to the other user only through push_api_username, with no phone
        // numbers.
        JsonObject contact = new JsonObject();
        contact.addProperty("token", "c1");
        contact.addProperty("name", "Bob Smith");
        contact.addProperty("favourite", false);
        contact.addProperty("push_api_username", "bob");
        contact.add("sub_contacts", new JsonArray());
        ana.getAsJsonArray("contacts").add(contact);
        ActivityController<NavigationManagerActivity> main = chats(anaJid);
        UserWithNumber.openMenu(main.get(), R.string.menu_contacts);
        ListView contacts = (ListView) main.get().findViewById(R.id.fragment_contactts_swipelistview);
        AppRun.waitFor("the contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        View chatButton = contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.view_swipe_contact_item_imageview_chat);
        chatButton.performClick();
        // The chat is created asynchronously, so the test waits for the conversation to be
        // started; the other user's jid is then in the roster.
        AppRun.waitFor("the new chat", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        ConversationActivity conversation = next(main.get(), ConversationActivity.class);
        assertTrue(AppRun.screen(conversation).contains("bob"));
        assertTrue(chat.rosters.get(anaJid).contains(bobJid));
        // the chat exists now: opened at once
        chatButton.performClick();
        // No wait here: the second click must start the conversation at once.
        next(main.get(), ConversationActivity.class);
    }

    @Test
    public void j50TheConversationLoadsItsHistorySendsAndShowsTyping() throws Exception {
        String anaJid = chatId(ana, "ana");
        String bobJid = PushPlatformServer.get().openChatAccount("bob").get("jid").getAsString();
        // 45 messages one minute apart, the last one 15 minutes before now.
        long start = System.currentTimeMillis() - 3600000;
        for (int i = 1; i <= 45; i++) {
            chat.sendText(bobJid, anaJid, "m" + i, new Date(start + i * 60000));
        }
        ActivityController<NavigationManagerActivity> main = chats(anaJid);
        ListView list = (ListView) main.get().findViewById(R.id.fragment_chat_list_listView_chats);
        AppRun.waitFor("the chat", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ConversationActivity conversation = next(main.get(), ConversationActivity.class);
        // the last 5 came as events, 20 more from the history
        AppRun.waitFor("the history", () -> messages(conversation) == 25);
        // Row 0 is the load-older header, so row 1 is the oldest loaded message: m21 of m21 to
        // m45.
        assertTrue(row(conversation.messagesList, 1).contains("m21|"));
        // The first click loads the remaining 20 older messages, 25 to 45; the second finds none
        // and the header is removed.
        conversation.headerView.findViewById(R.id.view_chat_header_container).performClick();
        AppRun.waitFor("older messages", () -> messages(conversation) == 45);
        conversation.headerView.findViewById(R.id.view_chat_header_container).performClick();
        AppRun.waitFor("no more", () -> conversation.messagesList.getHeaderViewsCount() == 0);

        View typing = conversation.findViewById(R.id.activity_conversation_typing);
        // The other user's typing on and off shows and then hides the typing view.
        chat.relayTyping(bobJid, anaJid, true);
        AppRun.waitFor("typing shown", () -> typing.getVisibility() == View.VISIBLE);
        chat.relayTyping(bobJid, anaJid, false);
        AppRun.waitFor("typing hidden", () -> typing.getVisibility() == View.GONE);

        send(conversation, "hello bob");
        // 45 received messages plus this one make 46 on the server, so the new message sits at
        // index 45.
        AppRun.waitFor("the message on the server", () -> chat.messages.size() == 46);
        JsonObject sent = chat.messages.get(45);
        assertEquals(bobJid, sent.get("to").getAsString());
        assertEquals("hello bob", sent.getAsJsonObject("body").getAsJsonObject("data").get("text").getAsString());
        // The status the SDK stores for this message must reach SEND.
        AppRun.waitFor("sent", () -> "SEND".equals(lastStatus(conversation, bobJid)));

        // one the server lists as failed is not marked sent
        PushPlatformServer.get().chatAccounts.remove(bobJid);
        send(conversation, "still there?");
        // Waits until the send pass has moved the status off PENDING.
        AppRun.waitFor("its send pass", () -> !"PENDING".equals(lastStatus(conversation, bobJid)));
        // the server's reply comes well within this second
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // After that second the status is still PROCESSING, not SEND.
        assertEquals("PROCESSING", lastStatus(conversation, bobJid));
    }

    @Test
    public void j52ReceivedMessagesAreStoredCountedAndNotifiedUnlessTheChatIsOpen() throws Exception {
        String anaJid = chatId(ana, "ana");
        String bobJid = PushPlatformServer.get().openChatAccount("bob").get("jid").getAsString();
        long now = System.currentTimeMillis();
        // One message before start; the others arrive while the app runs.
        chat.sendText(bobJid, anaJid, "hi", new Date(now - 180000));
        ActivityController<NavigationManagerActivity> main = chats(anaJid);
        NotificationManager notifications = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        ListView list = (ListView) main.get().findViewById(R.id.fragment_chat_list_listView_chats);
        // The pattern reads name, one unread, last text.
        AppRun.waitFor("the chat", () -> row(list, 0).contains("|bob|1|hi|"));
        // through the socket
        chat.sendText(bobJid, anaJid, "hi ana", new Date(now - 120000));
        AppRun.waitFor("the message", () -> row(list, 0).contains("|bob|2|hi ana|"));
        // Notifications are posted with the tag "messageReceived" and the id bobJid.hashCode(),
        // one per sender's chat.
        Notification shown = shadowOf(notifications).getNotification("messageReceived", bobJid.hashCode());
        assertEquals("bob", shadowOf(shown).getContentTitle().toString());
        assertEquals("hi ana", shadowOf(shown).getContentText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<ConversationActivity> open = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // Opening the conversation cancels that chat's notification.
        assertEquals(0, shadowOf(notifications).size());
        chat.sendText(bobJid, anaJid, "are you there?", new Date(now - 60000));
        // The third message shows in the open conversation and, as the next check confirms, posts
        // no notification.
        AppRun.waitFor("the message", () -> messages(open.get()) == 3);
        assertEquals(0, shadowOf(notifications).size());
        open.pause();
        // Once the conversation is paused the row has no unread count between name and text.
        AppRun.waitFor("read", () -> row(list, 0).contains("|bob|are you there?|"));

        // through a GCM push while the app has no socket
        PelvoniaApp.with(main.get()).getBaseManager().getCommunicationManager().stop();
        AppRun.waitFor("offline", () -> !chat.isOnline(anaJid));
        chat.sendText(bobJid, anaJid, "call me");
        // Exactly one push was queued for the device, and it is delivered now.
        assertEquals(1, GcmPusher.deliverQueued(main.get()));
        // Idling the main looper lets the delivered push start PushGCMEventIntentService, whose
        // intent started() then fetches.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent service is built from that intent and handles it once.
        Robolectric.buildIntentService(PushGCMEventIntentService.class, started(PushGCMEventIntentService.class)).create().handleIntent();
        AppRun.waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        assertEquals("call me", shadowOf(shadowOf(notifications).getNotification("messageReceived", bobJid.hashCode())).getContentText().toString());
        // The unread count starts again at 1 because the earlier messages were read.
        AppRun.waitFor("the chat list", () -> row(list, 0).contains("|bob|1|call me|"));
    }

    @Test
    public void j47TheChatTutorialsShowOnce() throws Exception {
        // Only the two chat tutorials are reset; the general one stays done.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("tutorialChatActivationDone").remove("tutorialChatListDone").commit();
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        UserWithNumber.openMenu(main.get(), R.string.menu_chats);
        // the activation tutorial: two slides over the form
        assertTrue(AppRun.screen(main.get()).contains("First pick your chat ID."));
        // Each next click advances one slide; after the second the activation form is uncovered.
        main.get().findViewById(R.id.tutorial_next_bt).performClick();
        assertTrue(AppRun.screen(main.get()).contains("Type the chat ID you want here"));
        main.get().findViewById(R.id.tutorial_next_bt).performClick();
        assertFalse(AppRun.screen(main.get()).contains("Type the chat ID you want here"));

        View about = shown(main.get()).getView();
        ((EditText) about.findViewById(R.id.fragment_chat_list_heehawid_et)).setText("ana");
        // Activating the chat ID brings the list tutorial, whose third slide is awaited and then
        // left with the right arrow for the fourth.
        about.findViewById(R.id.fragment_chat_list_done_btn).performClick();
        String third = main.get().getString(R.string.tutorial_chat_third_slide);
        AppRun.waitFor("the list tutorial", () -> AppRun.screen(main.get()).contains(third));
        main.get().findViewById(R.id.tutorial_right_arrow).performClick();
        assertTrue(AppRun.screen(main.get()).contains(main.get().getString(R.string.tutorial_chat_fourth_slide)));
        main.get().findViewById(R.id.tutorial_next_bt).performClick();
        assertFalse(AppRun.screen(main.get()).contains(main.get().getString(R.string.tutorial_chat_fourth_slide)));

        // once seen, not again
        UserWithNumber.openMenu(main.get(), R.string.menu_home);
        UserWithNumber.openMenu(main.get(), R.string.menu_chats);
        assertEquals(null, main.get().findViewById(R.id.tutorial_next_bt));
    }
}
