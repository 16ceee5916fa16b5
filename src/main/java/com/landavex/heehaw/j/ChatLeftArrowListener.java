/*
 * Click handler for the left arrow on the second chat slide; it steps the controller back one
 * slide, passing no view.
 */
package com.landavex.heehaw.j;

import android.view.View;

class ChatLeftArrowListener implements View.OnClickListener {
    final ChatTutorialController controller;

    ChatLeftArrowListener(ChatTutorialController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.onPreviousClicked(null);
    }
}
