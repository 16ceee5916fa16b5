/*
 * Binds chat rows from a cursor to HistoricaltemView rows, reading both the chat and its last text
 * message from the same cursor row. Filtering runs a query for the constraint, either through a
 * provider set on the adapter or by chat name through the SDK chat manager. The result is then
 * swapped in as the current cursor.
 */
package com.landavex.heehaw.adapters.pushchat;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;

import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.views.home.HistoricaltemView;
import com.pelvonia.sdk.Chat;
import com.pelvonia.sdk.PelvoniaApp;
import com.pelvonia.sdk.TextChatMessage;

public class ChatCursorAdapter extends CursorAdapter {

    private Context context;
    private ChatViewCreatedListener callback;

    public ChatCursorAdapter(Context context, Cursor c, boolean autoRequery, ChatViewCreatedListener callback) {
        super(context, c,autoRequery);
        this.callback = callback;
        this.context  = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        if(callback != null){
            // Notifies the callback each time a fresh row view is built, not when one is recycled.
            callback.onViewCreated();
        }

        HistoricaltemView view = new HistoricaltemView(context);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Chat chat                  = new Chat();
        chat                       = chat.buildFromCursor(cursor);
        TextChatMessage lastMessage = new TextChatMessage().buildFromCursor(cursor);

        ((HistoricaltemView) view).hideTypeIcon();

        // With no last message text, the date and preview are blanked too, so the date is read
        // only when text exists.
        if(!TextUtils.isEmpty((lastMessage).getMessage())){
            ((HistoricaltemView) view).setData(chat.getChatName(), AppUtils.formatDate(context, (lastMessage).getDate().getTime()), String.valueOf(chat.getUnreadMessages()), (lastMessage).getMessage(), 0);
        }
        else{
            ((HistoricaltemView) view).setData(chat.getChatName(), "" , String.valueOf(chat.getUnreadMessages()), "", 0);
        }


    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        FilterQueryProvider filter = getFilterQueryProvider();
        Cursor cursor;

        if (filter != null) {
            cursor = filter.runQuery(constraint);
            // changeCursor closes the previous cursor after swapping in the new one.
            changeCursor(cursor);
            return cursor;
        }

        cursor = PelvoniaApp.with(context).getBaseManager().getChatManager().getChatsFilterByName(constraint.toString());
        changeCursor(cursor);

        return cursor;
    }
}
