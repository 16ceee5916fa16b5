package com.landavex.heehaw.auth;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Updates the match icons while the password is typed, comparing it with the repeated one.
 */
class PasswordTextWatcher implements TextWatcher {
    final RegistrationFragment fragment;

    PasswordTextWatcher(RegistrationFragment fragment) {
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
        fragment.updatePasswordIndicator(fragment.passwordRepeatField, s);
    }
}
