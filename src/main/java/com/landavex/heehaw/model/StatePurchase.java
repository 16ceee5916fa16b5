package com.landavex.heehaw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Area of a country where numbers can be bought, read from "twilio_states". The state named
 * "Mobile Phones" stands for the country's mobile numbers. Parcelable for bundles and Serializable
 * for the lists written whole.
 */
public class StatePurchase implements Parcelable, Serializable {

    public static Parcelable.Creator<StatePurchase> CREATOR = new StatePurchaseCreator();

    @SerializedName("token")
    private String token;
    @SerializedName("name")
    private String name;

    public StatePurchase() {
    }

    /**
     * Reads in the order writeToParcel writes: token, then name.
     */
    StatePurchase(Parcel parcel) {
        token = parcel.readString();
        name = parcel.readString();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(name);
    }
}
