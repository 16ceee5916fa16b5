/*
 * Renders plain text chat messages. The base class matches TEXT rows, and bindView passes the
 * text, its date and an incoming flag to a TextMessageItemView.
 */
package com.landavex.heehaw.chat.render;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.landavex.heehaw.adapters.pushchat.PushChatMessageType;
import com.landavex.heehaw.views.PushChat.TextMessageItemView;
import com.pelvonia.sdk.ChatMessage;
import com.pelvonia.sdk.TextChatMessage;

public class TextMessageHandler extends BaseMessageHandler {

    public TextMessageHandler() {
        super(PushChatMessageType.TEXT);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view instanceof TextMessageItemView) {
            // The last argument is true only for INCOMING messages, so outgoing ones are told
            // apart. Other view classes are skipped.
            TextChatMessage textChatMessage = new TextChatMessage().buildFromCursor(cursor);
            ((TextMessageItemView) view).setMessage(
                    textChatMessage.getMessage(),
                    textChatMessage.getDate(),
                    textChatMessage.getDirection().equals(ChatMessage.Direction.INCOMING));
        }
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
