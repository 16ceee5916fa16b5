/*
 * Each click swaps the action bar between its title and its search field, showing or hiding the
 * soft keyboard to match the new state.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ActionBarSearchToggleListener implements View.OnClickListener {

    final HeeHowActionBar actionBar;

    ActionBarSearchToggleListener(HeeHowActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onClick(View v) {
        if (actionBar.searchView.getVisibility() == View.VISIBLE) { // hide
            // INVISIBLE rather than GONE keeps the field's space in the layout while the title
            // takes its place.
            actionBar.searchView.setVisibility(View.INVISIBLE);
            actionBar.titleView.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager)actionBar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(actionBar.searchView.getWindowToken(), 0);
        } else { // show
            actionBar.searchView.setVisibility(View.VISIBLE);
            actionBar.titleView.setVisibility(View.INVISIBLE);
            // Focus is requested before showSoftInput because the input method shows only for the
            // focused view; SHOW_IMPLICIT lets the system decline the request.
            actionBar.searchView.requestFocus();
            InputMethodManager imm = (InputMethodManager)actionBar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(actionBar.searchView, InputMethodManager.SHOW_IMPLICIT);

        }
    }
}
