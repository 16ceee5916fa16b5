/*
 * Renders shared-location chat messages. The base class matches LOCATION rows, and bindView
 * rebuilds the row as a LocationChatMessage for a LocationMessageItemView. Views of another class
 * are skipped.
 */
package com.landavex.heehaw.chat.render;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.landavex.heehaw.adapters.pushchat.PushChatMessageType;
import com.landavex.heehaw.views.PushChat.LocationMessageItemView;
import com.pelvonia.sdk.LocationChatMessage;

public class LocationMessageHandler extends BaseMessageHandler {

    public LocationMessageHandler() {
        super(PushChatMessageType.LOCATION);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view instanceof LocationMessageItemView) {
            LocationChatMessage locationChatMessage = (LocationChatMessage) new LocationChatMessage().buildFromCursor(cursor);
            ((LocationMessageItemView) view).setLocationMessage(locationChatMessage);
        }
    }

    @Override
    public int getViewType() {
        // Distinct from the other handlers' view types (text 0, picture 1, video 2, contact 4).
        return 3;
    }
}
