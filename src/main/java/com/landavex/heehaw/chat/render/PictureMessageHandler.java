/*
 * Renders picture chat messages. The base class matches PICTURE rows, and bindView rebuilds the
 * row as a PictureChatMessage for a PictureMessageItemView. A view of any other class is ignored.
 */
package com.landavex.heehaw.chat.render;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.landavex.heehaw.adapters.pushchat.PushChatMessageType;
import com.landavex.heehaw.views.PushChat.PictureMessageItemView;
import com.pelvonia.sdk.PictureChatMessage;

public class PictureMessageHandler extends BaseMessageHandler {

    public PictureMessageHandler() {
        super(PushChatMessageType.PICTURE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view instanceof PictureMessageItemView) {
            PictureChatMessage pictureChatMessage = (PictureChatMessage) new PictureChatMessage().buildFromCursor(cursor);
            ((PictureMessageItemView) view).setPictureMessage(pictureChatMessage);
        }
    }

    @Override
    public int getViewType() {
        // Distinct from the other handlers' view types (text 0, video 2, location 3, contact 4).
        return 1;
    }
}
