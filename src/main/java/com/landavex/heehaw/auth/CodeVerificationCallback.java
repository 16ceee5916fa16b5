/*
 * Lets InputCodeFragment tell its host activity about resend requests and a verified user.
 */
package com.landavex.heehaw.auth;

import com.landavex.heehaw.model.User;

public interface CodeVerificationCallback {
    void onResendRequested();
    void onCodeVerified(User user);
}
