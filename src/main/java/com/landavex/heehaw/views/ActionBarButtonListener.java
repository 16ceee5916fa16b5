/*
 * Forwards a click to the callback given at construction, always reporting the action bar's
 * doneView id, whatever view the listener is attached to.
 */
package com.landavex.heehaw.views;

import android.view.View;

class ActionBarButtonListener implements View.OnClickListener {

    final HeeHowActionBar actionBar;
    final ActionBarItemListener callback;

    ActionBarButtonListener(HeeHowActionBar actionBar, ActionBarItemListener callback) {
        this.actionBar = actionBar;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.onButtonClicked(actionBar.doneView.getId());
    }
}
