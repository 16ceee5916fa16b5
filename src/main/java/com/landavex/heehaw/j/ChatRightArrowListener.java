/*
 * Click handler for the first chat slide's right arrow; it steps the controller forward one slide,
 * like the next button.
 */
package com.landavex.heehaw.j;

import android.view.View;

class ChatRightArrowListener implements View.OnClickListener {
    final ChatTutorialController controller;

    ChatRightArrowListener(ChatTutorialController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.onNextClicked(null);
    }
}
