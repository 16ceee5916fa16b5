/*
 * Country entry used in the purchase flow, filled by Gson and passed between Android components as
 * a Parcelable. writeToParcel and the package-private Parcel constructor must handle fields in the
 * same order, which CountryPurchaseCreator relies on when it rebuilds an instance. The state list
 * can also be searched for the entry named Mobile Phones.
 */
package com.landavex.heehaw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CountryPurchase implements Parcelable{

    /**
     * Android finds the Parcelable factory through this public static field named CREATOR.
     */
    public static Parcelable.Creator<CountryPurchase> CREATOR = new CountryPurchaseCreator();

    @SerializedName("flag")
    private SupportImage mFlag;

    private ArrayList<Product> products;
    @SerializedName("twilio_states")
    private ArrayList<StatePurchase> states;
    /**
     * Held as an int here, unlike the String code in Country.
     */
    @SerializedName("country_code")
    private int countryCode;
    private String country;
    private String iso;

    public CountryPurchase() {
    }

    public SupportImage getFlag() {
        return mFlag;
    }

    public void setFlag(SupportImage mFlag) {
        this.mFlag = mFlag;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public ArrayList<StatePurchase> getStates() {
        return states;
    }

    public void setStates(ArrayList<StatePurchase> states) {
        this.states = states;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes products, states, code, name and ISO in that order; the Parcel constructor reads
        // them back in exactly this order, so adding a field means changing both places.
        // writeSerializable needs every list element to be Serializable.
        dest.writeSerializable(products);
        dest.writeSerializable(states);
        dest.writeInt(countryCode);
        dest.writeString(country);
        dest.writeString(iso);
    }

    CountryPurchase(Parcel parcel){
        products = (ArrayList<Product>) parcel.readSerializable();
        states = (ArrayList<StatePurchase>) parcel.readSerializable();
        countryCode = parcel.readInt();
        country = parcel.readString();
        iso = parcel.readString();
    }

    /**
     * Scans states for the first name equal to Mobile Phones ignoring case, so MOBILE PHONES also
     * counts; states must not be null.
     */
    public boolean hasCountryMobiles() {
        boolean isMobilesAvaliblePresent = false;
        for (final StatePurchase state : states) {
            if (state.getName().equalsIgnoreCase("Mobile Phones")){
                isMobilesAvaliblePresent = true;
                break;
            }
        }
        return isMobilesAvaliblePresent;
    }

    /**
     * Uses the same case-insensitive match as hasCountryMobiles, returning the first matching
     * state or null when none matches.
     */
    public StatePurchase getMobileArea() {
        StatePurchase statePurchase = null;
        for (final StatePurchase state : states) {
            if (state.getName().equalsIgnoreCase("Mobile Phones")){
                statePurchase = state;
                break;
            }
        }
        return statePurchase;
    }
}
