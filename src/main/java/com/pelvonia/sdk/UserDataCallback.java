/*
 * Callback delivering the user data parsed from a successful user request.
 */
package com.pelvonia.sdk;

public interface UserDataCallback extends BaseCallback {
    void onUserDataAvailable(UserData user);
}
