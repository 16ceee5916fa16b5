/*
 * Click handler for the skip text; it ends the tutorial at once through finish.
 */
package com.landavex.heehaw.j;

import android.view.View;

class TutorialSkipListener implements View.OnClickListener {
    final TutorialHandler handler;

    TutorialSkipListener(TutorialHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.finish();
    }
}
