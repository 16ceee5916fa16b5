package com.landavex.heehaw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product of the server's store: a number package (isPackage) or calling credit, sold through
 * Play under androidProductId. Parcelable for intents and bundles, Serializable for the file a
 * pending purchase is kept in. Title, description and local price are replaced by Play's details
 * once the inventory is queried.
 */
public class Product implements Parcelable, Serializable {

    public static Parcelable.Creator<Product> CREATOR = new ProductCreator();

    @SerializedName("token")
    private String token;
    @SerializedName("android_product_id")
    private String androidProductId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("price")
    private String price;
    /**
     * A plain number from the server (e.g. "4.99"), later Play's formatted price.
     */
    @SerializedName("price_in_local_currency")
    private String priceInLocalCurrency;
    @SerializedName("twilio_calling_credit")
    private float twilioCallingCredit;
    /**
     * Days the package lasts.
     */
    @SerializedName("duration")
    private int duration;
    @SerializedName("is_package")
    private boolean isPackage;
    @SerializedName("image")
    private SupportImage image;
    /**
     * Only the free-trial product carries the countries it can be used in.
     */
    @SerializedName("countries")
    private ArrayList<Country> countries;
    /**
     * Play's purchase data, sent to the server as purchase_details. Set on the device only.
     */
    private String purchaseJson;

    public Product() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    Product(Parcel parcel) {
        token = parcel.readString();
        androidProductId = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        price = parcel.readString();
        priceInLocalCurrency = parcel.readString();
        twilioCallingCredit = parcel.readFloat();
        duration = parcel.readInt();
        isPackage = parcel.readByte() != 0;
        image = (SupportImage) parcel.readSerializable();
        countries = (ArrayList<Country>) parcel.readSerializable();
        purchaseJson = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(androidProductId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(price);
        dest.writeString(priceInLocalCurrency);
        dest.writeFloat(twilioCallingCredit);
        dest.writeInt(duration);
        dest.writeByte((byte) (isPackage ? 1 : 0));
        dest.writeSerializable(image);
        dest.writeSerializable(countries);
        dest.writeString(purchaseJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getToken() {
        return token;
    }

    public String getAndroidProductId() {
        return androidProductId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceInLocalCurrency() {
        return priceInLocalCurrency;
    }

    public void setPriceInLocalCurrency(String priceInLocalCurrency) {
        this.priceInLocalCurrency = priceInLocalCurrency;
    }

    public float getTwilioCallingCredit() {
        return twilioCallingCredit;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isPackage() {
        return isPackage;
    }

    public SupportImage getImage() {
        return image;
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

    public String getPurchaseJson() {
        return purchaseJson;
    }

    public void setPurchaseJson(String purchaseJson) {
        this.purchaseJson = purchaseJson;
    }
}
