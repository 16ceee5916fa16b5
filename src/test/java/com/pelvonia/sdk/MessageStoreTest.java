package com.pelvonia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A text message sent through the SDK's managers is stored by PushContentProvider as a pending
 * outgoing row and comes back through the message and chat cursors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageStoreTest {

    @Test
    public void sentTextMessageIsStoredAndListedWithItsChat() {
        Context ctx = RuntimeEnvironment.getApplication();
        // What a successful SDK build and chat login leave in the preferences.
        Preferences preferences = new Preferences(ctx);
        preferences.setAppId("app1");
        preferences.setDeviceId("device1");
        new ChatPreferences(ctx).setJid("alice@chat.127.0.0.1");
        BaseManager sdk = PelvoniaApp.with(ctx).getBaseManager();

        // As AppUtils.openChat does: the user, then the local part of createNewChat.
        User bob = new User();
        bob.setJid("bob@chat.127.0.0.1");
        sdk.getUserManager().create(bob);
        SingleChat chat = new SingleChat();
        chat.setJid(bob.getJid());
        chat.setFriendName("Bob");
        sdk.getChatManager().insertSingleInDatabase(chat);

        sdk.getMessageManager().newTextMessage(bob.getJid()).setText("hello").send();

        Cursor messages = sdk.getMessageManager().getMessagesFromChat(bob.getJid());
        assertTrue(messages.moveToFirst());
        TextChatMessage message = new TextChatMessage().buildFromCursor(messages);
        assertEquals("hello", message.getMessage());
        assertEquals(ChatMessage.Direction.OUTGOING, message.getDirection());
        assertEquals(ChatMessage.MessageStatus.PENDING, message.getStatus());
        messages.close();

        Cursor chats = sdk.getChatManager().getChatsWithLastMessages();
        assertTrue(chats.moveToFirst());
        assertEquals("hello", chats.getString(chats.getColumnIndex("message_text")));
        assertEquals("Bob", Chat.buildFromCursor(chats).getChatName());
        chats.close();
        assertEquals(bob.getJid(), sdk.getChatManager().getChatByJid(bob.getJid()).getJid());
    }
}
