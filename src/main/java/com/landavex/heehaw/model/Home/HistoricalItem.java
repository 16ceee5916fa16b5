package com.landavex.heehaw.model.Home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of a number's history: the other party with the last call, SMS or voicemail exchanged
 * and the count of unread items. type holds a CallType name.
 */
public class HistoricalItem implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("type")
    private String type;
    @SerializedName("date")
    private Date date;
    @SerializedName("content_message")
    private String contentMessage;
    @SerializedName("pending")
    private int pending;

    public HistoricalItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getContentMessage() {
        return contentMessage;
    }

    public void setContentMessage(String contentMessage) {
        this.contentMessage = contentMessage;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }
}
