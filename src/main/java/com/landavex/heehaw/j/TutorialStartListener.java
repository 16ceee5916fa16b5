/*
 * Click handler for the start button on slide 0; it moves the handler to slide 1.
 */
package com.landavex.heehaw.j;

import android.view.View;

class TutorialStartListener implements View.OnClickListener {
    final TutorialHandler handler;

    TutorialStartListener(TutorialHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.nextSlide();
    }
}
