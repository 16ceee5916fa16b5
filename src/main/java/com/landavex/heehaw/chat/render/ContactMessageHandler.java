/*
 * Renders contact-card chat messages. The base class matches CONTACT rows, and bindView rebuilds
 * the row as a ContactChatMessage for a ContactMessageItemView. Any other view is left untouched.
 */
package com.landavex.heehaw.chat.render;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.landavex.heehaw.adapters.pushchat.PushChatMessageType;
import com.landavex.heehaw.views.PushChat.ContactMessageItemView;
import com.pelvonia.sdk.ContactChatMessage;

public class ContactMessageHandler extends BaseMessageHandler {

    public ContactMessageHandler() {
        super(PushChatMessageType.CONTACT);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view instanceof ContactMessageItemView) {
            ContactChatMessage contactChatMessage = (ContactChatMessage) new ContactChatMessage().buildFromCursor(cursor);
            ((ContactMessageItemView) view).setContactMessage(contactChatMessage);
        }
    }

    @Override
    public int getViewType() {
        // Each handler shown returns a different view type: text 0, picture 1, video 2, location
        // 3, contact 4.
        return 4;
    }
}
