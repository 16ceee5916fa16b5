/*
 * Click handler for the general tutorial's left arrow; it steps the handler back one slide.
 */
package com.landavex.heehaw.j;

import android.view.View;

class TutorialLeftArrowListener implements View.OnClickListener {
    final TutorialHandler handler;

    TutorialLeftArrowListener(TutorialHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.previousSlide();
    }
}
