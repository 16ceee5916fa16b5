/*
 * Contract for one chat row kind: test a cursor row, bind it to a view, report its view type.
 */
package com.landavex.heehaw.chat.render;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

public interface MessageHandler {
    public boolean matches(Cursor cursor);
    void bindView(View view, Context context, Cursor cursor);
    int getViewType();
}
