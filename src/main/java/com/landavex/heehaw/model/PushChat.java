/*
 * Gson-mapped account data for push and chat: a token, a push API token, email, username, push API
 * username and JID, plus a nested user_setting object. Getters and setters return and store values
 * as given, with no checks.
 */
package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

public class PushChat {
    @SerializedName("token")
    private String token;
    @SerializedName("push_api_token")
    private String pushApiToken;
    @SerializedName("email")
    private String email;
    @SerializedName("username")
    private String username;
    @SerializedName("push_api_username")
    private String pushApiUsername;
    @SerializedName("push_api_jid")
    private String pushApiJid;
    /**
     * Maps the nested user_setting JSON object; stays null when that key is missing.
     */
    @SerializedName("user_setting")
    private userSettings userSettings;

    public PushChat() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public String getPushApiToken() {
        return pushApiToken;
    }

    public void setPushApiToken(String pushApiToken) {
        this.pushApiToken = pushApiToken;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPushApiUsername() {
        return pushApiUsername;
    }

    public void setPushApiUsername(String pushApiUsername) {
        this.pushApiUsername = pushApiUsername;
    }

    public String getPushApiJid() {
        return pushApiJid;
    }

    public void setPushApiJid(String pushApiJid) {
        this.pushApiJid = pushApiJid;
    }

    public userSettings getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(userSettings userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing PushChat; it holds silence
     * and vibrate as strings and has no accessors here.
     */
    class userSettings {

        @SerializedName("silence")
        private String silence;

        @SerializedName("vibrate")
        private String vibrate;

        /**
         * Private constructor keeps code outside PushChat from creating settings directly.
         */
        private userSettings() {
        }
    }
}
