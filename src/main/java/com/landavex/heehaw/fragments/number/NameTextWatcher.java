package com.landavex.heehaw.fragments.number;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes every edit of the name field to the host, which keeps it in the number's settings.
 */
class NameTextWatcher implements TextWatcher {

    final NumberEditionFragment fragment;

    NameTextWatcher(NumberEditionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        ((NumberEditionCallbacks) fragment.getActivity()).onNameChanged(editable.toString());
    }
}
