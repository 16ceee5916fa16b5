/*
 * Base for chat row handlers tied to one PushChatMessageType. matches parses the cursor's current
 * row into a ChatMessage and compares its type with this handler's type string.
 */
package com.landavex.heehaw.chat.render;

import android.database.Cursor;

import com.landavex.heehaw.adapters.pushchat.PushChatMessageType;
import com.pelvonia.sdk.ChatMessage;

public abstract class BaseMessageHandler implements MessageHandler {
    protected PushChatMessageType messageType;

    public BaseMessageHandler(PushChatMessageType type) {
        this.messageType = type;
    }

    @Override
    public boolean matches(Cursor cursor) {
        ChatMessage message = new ChatMessage().buildFromCursor(cursor);

        return messageType.getChatMessageType().equals(message.getType());
    }
}
