/*
 * Click handler for the start button on chat slide 0; it moves the handler from slide 0 to slide
 * 1.
 */
package com.landavex.heehaw.j;

import android.view.View;

class ChatStartListener implements View.OnClickListener {
    final ChatTutorialHandler handler;

    ChatStartListener(ChatTutorialHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.nextSlide();
    }
}
