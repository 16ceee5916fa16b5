/*
 * Click handler for the first chat slide's next button; it steps the controller forward one slide,
 * passing no view.
 */
package com.landavex.heehaw.j;

import android.view.View;

class ChatNextListener implements View.OnClickListener {
    final ChatTutorialController controller;

    ChatNextListener(ChatTutorialController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.onNextClicked(null);
    }
}
