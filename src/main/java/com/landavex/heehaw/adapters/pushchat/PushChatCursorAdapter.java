/*
 * Renders a chat conversation from a cursor by handing each row to the first registered
 * MessageHandler whose matches accepts it. That handler's view type chooses which message view
 * newView builds, and the handler then binds the cursor data into it. The handler list is filled
 * once in the constructor, and its size is the view type count.
 */
package com.landavex.heehaw.adapters.pushchat;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;

import com.landavex.heehaw.chat.render.ContactMessageHandler;
import com.landavex.heehaw.chat.render.LocationMessageHandler;
import com.landavex.heehaw.chat.render.MessageHandler;
import com.landavex.heehaw.chat.render.PictureMessageHandler;
import com.landavex.heehaw.chat.render.TextMessageHandler;
import com.landavex.heehaw.chat.render.VideoMessageHandler;
import com.landavex.heehaw.views.PushChat.ContactMessageItemView;
import com.landavex.heehaw.views.PushChat.LocationMessageItemView;
import com.landavex.heehaw.views.PushChat.PictureMessageItemView;
import com.landavex.heehaw.views.PushChat.TextMessageItemView;
import com.landavex.heehaw.views.PushChat.VideoMessageItemView;

import java.util.ArrayList;
import java.util.List;

public class PushChatCursorAdapter extends CursorAdapter {

    private List<MessageHandler> handlers = new ArrayList<>();

    public PushChatCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c,autoRequery);
        // Fills the handler list that getViewTypeCount and every handler lookup depend on.
        registerHandlers();

    }

    private void registerHandlers() {
        // Order sets priority: the first handler that matches a row wins.
        handlers.add(new TextMessageHandler());
        handlers.add(new PictureMessageHandler());
        handlers.add(new VideoMessageHandler());
        handlers.add(new LocationMessageHandler());
        handlers.add(new ContactMessageHandler());
    }

    private MessageHandler findHandler(Cursor cursor){
        for(MessageHandler handler: handlers){
            if(handler.matches(cursor)){
                return handler;
            }
        }
        // Callers use the result directly, so every row must match some handler.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return handlers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getItem on a CursorAdapter moves the cursor to that position and returns it, so the
        // handler inspects that row.
        return findHandler((Cursor)getItem(position)).getViewType();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        RelativeLayout view;

        // These numbers must agree with each handler's getViewType, because views are recycled by
        // type.
        switch (findHandler(cursor).getViewType()){
            case 0:
                view = new TextMessageItemView(context);
                break;
            case 1:
                view = new PictureMessageItemView(context);
                break;
            case 2:
                view = new VideoMessageItemView(context);
                break;
            case 3:
                view = new LocationMessageItemView(context);
                break;
            case 4:
                view = new ContactMessageItemView(context);
                break;
            default: view = null;
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        MessageHandler handler = findHandler(cursor);
        handler.bindView(view, context,cursor);

    }
}
