/*
 * Forwards a click to the action bar's optionListener, reporting the id of secondaryRightIcon
 * rather than the id of the view that was clicked.
 */
package com.landavex.heehaw.views;

import android.view.View;

class ActionBarAltClickListener implements View.OnClickListener {

    final HeeHowActionBar actionBar;

    ActionBarAltClickListener(HeeHowActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onClick(View v) {
        actionBar.optionListener.onButtonClicked(actionBar.secondaryRightIcon.getId());
    }
}
