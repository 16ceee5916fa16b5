/*
 * User record extended with a password and the API token, which Gson reads from api_token.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

class UserData extends User {

    private String password;

    @SerializedName("api_token")
    private String apiToken;

    String getPassword() {
        return password;
    }

    String getApiToken() {
        return apiToken;
    }

}
