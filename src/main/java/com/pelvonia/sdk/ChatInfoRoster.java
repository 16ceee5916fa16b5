/*
 * Group chat info extended with a friend's name, picture and icon. Gson fills these from the
 * friend_name, friend_picture and friend_icon JSON keys; there are no setters.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

class ChatInfoRoster extends GroupChat {

    @SerializedName("friend_name")
    private String friendName;

    @SerializedName("friend_picture")
    private String friendPicture;

    @SerializedName("friend_icon")
    private String friendIcon;

    public String getFriendName() {
        return friendName;
    }

    public String getFriendPicture() {
        return friendPicture;
    }

    public String getFriendIcon() {
        return friendIcon;
    }
}
