/*
 * Click handler for the final chat-list slide's got-it button; it ends the tutorial through
 * finish.
 */
package com.landavex.heehaw.j;

import android.view.View;

class ChatFinalGotItListener implements View.OnClickListener {
    final ChatTutorialHandler handler;

    ChatFinalGotItListener(ChatTutorialHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.finish();
    }
}
