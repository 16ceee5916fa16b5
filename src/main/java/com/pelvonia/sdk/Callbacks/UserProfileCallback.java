/*
 * Callback that receives a User once the profile is available.
 */
package com.pelvonia.sdk.Callbacks;

import com.pelvonia.sdk.BaseCallback;
import com.pelvonia.sdk.User;

public interface UserProfileCallback extends BaseCallback {

    void onUserProfileAvailable(User user);

}
