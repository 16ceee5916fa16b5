/*
 * Handles the forgotten-password email dialog. Cancelling only closes the dialog, while entered
 * text is sent as a reset request, tracked, and answered with a confirmation dialog.
 */
package com.landavex.heehaw.auth;

import android.content.Context;

import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.EditListener;
import com.landavex.hmp.release.R;

class ForgotPasswordDialogCallback implements EditListener {
    final LoginFragment fragment;
    final Context context;

    ForgotPasswordDialogCallback(LoginFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onCancel2() {
        DialogManager.dismissDialog();
    }

    @Override
    public void onTextEntered(final String text) {
        DialogManager.dismissDialog();
        ApiClient.getInstance(context).forgotPassword2(text);
        AnalyticsTracker.getInstance(context).trackPasswordReset();
        // The confirmation appears straight after the request call and does not depend on any
        // result from it; the fragment supplies only the strings.
        DialogManager.showErrorDialog(context, fragment.getString(R.string.forgotten_password), fragment.getString(R.string.forgot_password_email_confirmation));
    }
}
