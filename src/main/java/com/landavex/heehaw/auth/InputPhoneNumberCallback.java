/*
 * Lets the login and phone-number fragments report a logged-in user, a validated number or a
 * number still needed.
 */
package com.landavex.heehaw.auth;

import com.landavex.heehaw.model.User;

public interface InputPhoneNumberCallback {
    void onPhoneNumberValidated(User user);
    void onPhoneNumberRequired(User user, boolean askAgain);
    void onLoggedIn(User user);
}
