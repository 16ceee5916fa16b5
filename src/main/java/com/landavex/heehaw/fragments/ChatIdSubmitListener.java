/*
 * Validates the chat username typed on the about screen before registering it. An empty field gets
 * an error dialog, a one-character name gets an inline field error, and anything longer is sent to
 * ApiClient while a loading dialog is shown.
 */
package com.landavex.heehaw.fragments;

import android.text.TextUtils;
import android.view.View;

import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.hmp.release.R;

class ChatIdSubmitListener implements View.OnClickListener {
    final AboutFragment fragment;

    ChatIdSubmitListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(fragment.usernameField.getText())) {
            DialogManager.showErrorDialog(fragment.getActivity(), fragment.getString(R.string.error),
                    fragment.getString(R.string.error_empty_field));
        } else {
            // Worked case: "a" has length 1 and only marks the field; "ab" has length 2 and starts
            // the registration.
            if (fragment.usernameField.getText().length() > 1) {
                ApiClient.getInstance(fragment.getActivity()).registerPushChat2(fragment.usernameField.getText().toString());
                DialogManager.showLoading(fragment.getActivity());
            } else {
                fragment.usernameField.setError(fragment.getString(R.string.error_text_length_min_2));
            }
        }
    }
}
