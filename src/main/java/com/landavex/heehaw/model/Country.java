/*
 * Gson-mapped description of a country offered for phone numbers: its ISO code, name, dialing
 * code, number type, which of voice, SMS and MMS it supports, beta and address flags, a flag
 * image, and nested lists of states and products. Setters store values as given with no checks, so
 * null lists are kept as they are. Being Serializable, a Country can be written by Java
 * serialization only when its nested SupportImage, StatePurchase and Product objects are
 * serializable as well.
 */
package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Country extends BaseModel implements Serializable{

    @SerializedName("flag")
    private SupportImage mFlag;
    @SerializedName("iso")
    private String mIso;
    @SerializedName("country")
    private String mCountry;
    @SerializedName("country_code")
    private String mCountryCode;
    @SerializedName("type_of_number")
    private String mNumberType;
    @SerializedName("can_voice")
    private boolean hasVoice;
    @SerializedName("can_sms")
    private boolean hasSms;
    @SerializedName("can_mms")
    private boolean hasMms;
    @SerializedName("beta_status")
    private boolean isBetaStatus;
    @SerializedName("address_required")
    private boolean isAddressRequired;
    /**
     * Filled from its JSON key; stays null when the key is absent, since no default list is
     * created.
     */
    @SerializedName("twilio_states")
    private ArrayList<StatePurchase> states;
    @SerializedName("products")
    private ArrayList<Product> products;


    private int mCountryPrefix;

    public Country() {
    }

    @Override
    public String toString() {
        // Lists only the text and boolean fields; the flag, the state and product lists and the
        // prefix are left out.
        return "Country{" +
                "mIso='" + mIso + '\'' +
                ", mCountry='" + mCountry + '\'' +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mNumberType='" + mNumberType + '\'' +
                ", hasVoice=" + hasVoice +
                ", hasSms=" + hasSms +
                ", hasMms=" + hasMms +
                ", isBetaStatus=" + isBetaStatus +
                ", isAddressRequired=" + isAddressRequired +
                '}';
    }

    public SupportImage getFlag() {
        return mFlag;
    }

    public void setFlag(SupportImage mFlag) {
        this.mFlag = mFlag;
    }

    public String getIso() {
        return mIso;
    }

    public String getCountryCodeSign() {
        // Prefixes the stored code with a plus sign, so a code of 44 gives +44; a null code yields
        // the text +null.
        return "+"+mCountryCode;
    }

    public void setIso(String mIso) {
        this.mIso = mIso;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    /**
     * Returns the code as stored, without the plus sign that getCountryCodeSign adds.
     */
    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getNumberType() {
        return mNumberType;
    }

    public void setNumberType(String mNumberType) {
        this.mNumberType = mNumberType;
    }

    public boolean isHasVoice() {
        return hasVoice;
    }

    public void setHasVoice(boolean hasVoice) {
        this.hasVoice = hasVoice;
    }

    public boolean isHasSms() {
        return hasSms;
    }

    public void setHasSms(boolean hasSms) {
        this.hasSms = hasSms;
    }

    public boolean isHasMms() {
        return hasMms;
    }

    public void setHasMms(boolean hasMms) {
        this.hasMms = hasMms;
    }

    public boolean isBetaStatus() {
        return isBetaStatus;
    }

    public void setBetaStatus(boolean betaStatus) {
        isBetaStatus = betaStatus;
    }

    public boolean isAddressRequired() {
        return isAddressRequired;
    }

    public void setAddressRequired(boolean addressRequired) {
        isAddressRequired = addressRequired;
    }

    public int getCountryPrefix() {
        return mCountryPrefix;
    }

    public void setCountryPrefix(int mCountryPrefix) {
        this.mCountryPrefix = mCountryPrefix;
    }

    public ArrayList<StatePurchase> getStates() {
        return states;
    }

    public void setStates(ArrayList<StatePurchase> states) {
        this.states = states;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }
}
