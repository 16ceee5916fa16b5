/*
 * Forwards a click to the action bar's optionListener, identifying the button by rightIcon's id
 * rather than by the clicked view's id.
 */
package com.landavex.heehaw.views;

import android.view.View;

class ActionBarPrimaryClickListener implements View.OnClickListener {

    final HeeHowActionBar actionBar;

    ActionBarPrimaryClickListener(HeeHowActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onClick(View v) {
        actionBar.optionListener.onButtonClicked(actionBar.rightIcon.getId());
    }
}
