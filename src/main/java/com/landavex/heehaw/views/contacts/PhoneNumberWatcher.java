package com.landavex.heehaw.views.contacts;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;

/**
 * Writes the typed number into the row's SubContact and keeps the row's validity: only a
 * well-formed phone number is valid.
 */
class PhoneNumberWatcher implements TextWatcher {

    final AddPhoneItemView itemView;

    PhoneNumberWatcher(AddPhoneItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String number = s.toString().trim();
        itemView.subContact.setPhoneNumber(number);
        itemView.valid = Patterns.PHONE.matcher(number).matches();
    }
}
