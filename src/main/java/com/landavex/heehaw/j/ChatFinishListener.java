/*
 * Click handler that ends a ChatTutorialController tutorial through finish; slide 1 wires its
 * button to it.
 */
package com.landavex.heehaw.j;

import android.view.View;

class ChatFinishListener implements View.OnClickListener {
    final ChatTutorialController controller;

    ChatFinishListener(ChatTutorialController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.finish();
    }
}
