/*
 * Callback that receives users, friends and non-friends as three lists.
 */
package com.pelvonia.sdk;

import java.util.ArrayList;

public interface ContactsCallback extends BaseCallback {
    void onContactsAvailable(ArrayList<User> users, ArrayList<User> friends, ArrayList<User> noFriends);
}
