package com.landavex.heehaw.auth;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Updates the match icons while the password is repeated, comparing it with the first one.
 */
class PasswordRepeatTextWatcher implements TextWatcher {
    final RegistrationFragment fragment;

    PasswordRepeatTextWatcher(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.updatePasswordIndicator(fragment.passwordField, s);
    }
}
