/*
 * Click handler for the general tutorial's right arrow; it steps the handler forward one slide.
 */
package com.landavex.heehaw.j;

import android.view.View;

class TutorialRightArrowListener implements View.OnClickListener {
    final TutorialHandler handler;

    TutorialRightArrowListener(TutorialHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.nextSlide();
    }
}
