/*
 * Response wrapper whose user_data JSON object Gson reads into a UserData.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

public class UserDataModel extends BaseModel {

  @SerializedName("user_data")
  private UserData userData;

  public UserData getUserData() {
    return userData;
  }

}
