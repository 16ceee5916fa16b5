package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of the backend's pushes: the type ("sms", "expiration", "refresh") and the text to
 * show.
 */
public class BasePushMessage {

    @SerializedName("type")
    private String type;
    @SerializedName("message")
    private String message;

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
