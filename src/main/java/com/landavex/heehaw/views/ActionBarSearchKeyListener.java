/*
 * Handles the Enter key in the action bar's search field: the typed text goes to
 * inputListener.onPhoneConfirmed, then the soft keyboard is hidden using the field's window token.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ActionBarSearchKeyListener implements View.OnKeyListener {

    final HeeHowActionBar actionBar;

    ActionBarSearchKeyListener(HeeHowActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {

            actionBar.inputListener.onPhoneConfirmed(actionBar.searchView.getText().toString());

            InputMethodManager imm = (InputMethodManager)actionBar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(actionBar.searchView.getWindowToken(), 0);

            // Returning true consumes the Enter key-down; Enter key-up and every other key return
            // false, so the field keeps handling normal typing.
            return true;
        }
        return false;
    }
}
