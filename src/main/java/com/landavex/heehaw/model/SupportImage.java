package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Image sent by the server (a flag or a product picture), read by Picasso from its URL.
 */
public class SupportImage implements Serializable {

    @SerializedName("original")
    private String mOriginal;

    public String getOriginal() {
        return mOriginal;
    }

    public void setOriginal(String original) {
        this.mOriginal = original;
    }
}
