/*
 * Gson model of one exchanged item; date and duration come as JSON and are read into Date and int,
 * so how a date string parses depends on the Gson instance's date format. Screens can rewrite
 * type, date and content through setters, while to, duration and the voicemail URL are only read.
 */
package com.landavex.heehaw.model.Home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One call, SMS or voicemail with a contact, from the history of a number or from an "sms" push.
 * type holds a CallType name, duration is in seconds.
 */
public class HistoricalItemDetail implements Serializable {

    @SerializedName("from")
    private String from;
    @SerializedName("to")
    private String to;
    @SerializedName("type")
    private String type;
    @SerializedName("date")
    private Date date;
    @SerializedName("content_message")
    private String contentMessage;
    /**
     * Left at 0 when the key is missing.
     */
    @SerializedName("duration")
    private int duration;
    /**
     * Null when the key is missing; the shown code never sets it on the device.
     */
    @SerializedName("voice_mail_url")
    private String voiceMailUrl;

    public HistoricalItemDetail() {
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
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

    public int getDuration() {
        return duration;
    }

    public String getVoiceMailUrl() {
        return voiceMailUrl;
    }
}
