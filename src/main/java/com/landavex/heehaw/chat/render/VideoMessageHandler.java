/*
 * Renders video chat messages. The base class matches VIDEO rows, and bindView rebuilds the row as
 * a VideoChatMessage for a VideoMessageItemView. Views of another class are left as they are.
 */
package com.landavex.heehaw.chat.render;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.landavex.heehaw.adapters.pushchat.PushChatMessageType;
import com.landavex.heehaw.views.PushChat.VideoMessageItemView;
import com.pelvonia.sdk.VideoChatMessage;

public class VideoMessageHandler extends BaseMessageHandler {

    public VideoMessageHandler() {
        super(PushChatMessageType.VIDEO);
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view instanceof VideoMessageItemView) {
            VideoChatMessage videoChatMessage = (VideoChatMessage) new VideoChatMessage().buildFromCursor(cursor);
            ((VideoMessageItemView) view).setMessage(videoChatMessage);
        }
    }

    @Override
    public int getViewType() {
        // Distinct from the other handlers' view types (text 0, picture 1, location 3, contact 4).
        return 2;
    }
}
