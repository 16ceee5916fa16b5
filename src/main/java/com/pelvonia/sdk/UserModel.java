/*
 * Gson model of a contacts reply holding four optional user lists: users, plus new, current and
 * deleted friends under snake_case keys. Any list missing from the JSON stays null.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class UserModel extends BaseModel {

  /**
   * Read from the JSON key users, since it has no SerializedName annotation.
   */
  private ArrayList<User> users;

  @SerializedName("new_friends")
  private ArrayList<User> newFriend;

  @SerializedName("current_friends")
  private ArrayList<User> currentFriends;

  @SerializedName("deleted_friends")
  private ArrayList<User> deleteFriends;

  public ArrayList<User> getNewFriend() {
    return newFriend;
  }

  public ArrayList<User> getCurrentFriends() {
    return currentFriends;
  }

  public ArrayList<User> getDeleteFriends() {
    return deleteFriends;
  }

  public ArrayList<User> getUsers() {
      return users;
  }
}
