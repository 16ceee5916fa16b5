/*
 * Click handler for the last general tutorial slide's got-it button; it ends the tutorial through
 * finish.
 */
package com.landavex.heehaw.j;

import android.view.View;

class TutorialGotItListener implements View.OnClickListener {
    final TutorialHandler handler;

    TutorialGotItListener(TutorialHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.finish();
    }
}
