package com.landavex.heehaw.fragments.number;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes the typed forwarding number to the host. It is checked for the leading "+" only when the
 * host saves.
 */
class ForwardNumberTextWatcher implements TextWatcher {

    final CallSettingsFragment fragment;

    ForwardNumberTextWatcher(CallSettingsFragment fragment) {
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
        ((NumberEditionCallbacks) fragment.getActivity()).onCallForwardingChanged(fragment.forwardNumberEdit.getText().toString());
    }
}
