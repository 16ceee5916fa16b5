/*
 * Handles taps on the registration screen's create-account button. The form is validated first,
 * and the registration request is sent only when every check passes.
 */
package com.landavex.heehaw.auth;

import android.view.View;

class CreateAccountClickListener implements View.OnClickListener {
    final RegistrationFragment registrationFragment;

    CreateAccountClickListener(RegistrationFragment registrationFragment) {
        this.registrationFragment = registrationFragment;
    }

    @Override
    public void onClick(View v) {
        if (this.registrationFragment.validateForm()) {
            this.registrationFragment.submitRegistration();
        }
    }
}
