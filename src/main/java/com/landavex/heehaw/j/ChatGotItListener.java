/*
 * Click handler that ends a ChatTutorialHandler tutorial through finish; chat slide 1 wires its
 * button to it.
 */
package com.landavex.heehaw.j;

import android.view.View;

class ChatGotItListener implements View.OnClickListener {
    final ChatTutorialHandler handler;

    ChatGotItListener(ChatTutorialHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.finish();
    }
}
