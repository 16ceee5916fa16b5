package com.landavex.heehaw.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Filters as the user types: each change of the shown search field goes to the action bar's input
 * listener. Clearing the hidden field when the bar changes mode is not passed on.
 */
class SearchTextWatcher implements TextWatcher {

    final HeeHowActionBar actionBar;

    SearchTextWatcher(HeeHowActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (actionBar.inputListener != null && actionBar.searchView.getVisibility() == View.VISIBLE) {
            actionBar.inputListener.onPhoneConfirmed(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
