/*
 * Click handler for the skip text; it ends the controller tutorial at once, and finish saves the
 * done flag.
 */
package com.landavex.heehaw.j;

import android.view.View;

class ChatSkipListener implements View.OnClickListener {
    final ChatTutorialController controller;

    ChatSkipListener(ChatTutorialController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.finish();
    }
}
