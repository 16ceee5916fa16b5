/*
 * Holds the signed-in account as Gson reads it: identity strings, auth and push tokens, allocated
 * phone numbers, the wallet, contacts and the settings object. The int constants are the values
 * that mValidationStatus, read from "validation_status", is compared against. Besides the JSON
 * fields, isDirty and mError carry local state, and toString prints both along with every other
 * field. The setters store the references they are given, so lists and nested objects are not
 * copied.
 */
package com.landavex.heehaw.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.landavex.heehaw.model.Contact.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class User extends BaseModel implements Serializable {
    /**
     * Values 1 to 3 and 10 to 12 share one int space with the "validation_status" field. None of
     * them is 0, which is the value a missing key leaves.
     */
    public static final int STATUS_PHONE_NOT_PROVIDED = 1;

    public static final int STATUS_CODE_NOT_PROVIDED = 2;

    public static final int STATUS_VALIDATED = 3;
    public static final int STATUS_UNDEFINED = 10;
    public static final int STATUS_PHONE_ALREADY_USED = 11;
    public static final int NO_INTERNET_CONNECTION = 12;

    private String username;
    private String email;
    /**
     * No getter exists, so setPassword is the only way to write it and toString is the only place
     * in this class that reads it.
     */
    private String password;
    private String token;
    @SerializedName("phone_numbers")
    private ArrayList<TwilioPhoneNumber> phoneNumbers;


    @SerializedName("authentication_token")
    private String authenticationToken;
    @SerializedName("wallet")
    private Wallet mWallet;
    /**
     * Without an annotation, the JSON key is the field name, "contacts".
     */
    private List<Contact> contacts;
    /**
     * The type is the inner UserSettings itself, not its container, so the "user_setting" object
     * maps straight onto the settings fields.
     */
    @SerializedName("user_setting")
    private UserSettingsContainer.UserSettings mUserSettingsContainer;
    @SerializedName("push_api_token")
    private String pushToken;
    @SerializedName("push_api_jid")
    private String chatJid;
    @SerializedName("push_api_username")
    private String chatUserName;
    /**
     * A primitive boolean, so a missing key reads as false.
     */
    @SerializedName("free_trial_available")
    private boolean isFreeTrialAvailable;
    @SerializedName("validation_status")
    private int mValidationStatus;

    public boolean isFreeTrialAvailable() {
        return isFreeTrialAvailable;
    }

    public void setFreeTrialAvailable(boolean isFreeTrialAvailable) {
        this.isFreeTrialAvailable = isFreeTrialAvailable;
    }

    public String getChatUserName() {
        return chatUserName;
    }

    public void setChatUserName(String chatUserName) {
        this.chatUserName = chatUserName;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public int getValidationStatus() {
        return mValidationStatus;
    }

    public void setValidationStatus(int mValidationStatus) {
        this.mValidationStatus = mValidationStatus;
    }

    /**
     * Token for the user.
     *
     * @return token
     */
    public String getToken () {
        return token;
    }

    /**
     * Set the token for the user.
     */
    public void setToken (String token) {
        this.token = token;
    }

    /**
     * Username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set the username.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {return email;}

    public void setEmail(String email) {this.email = email;}

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Array list of the phone numbers
     */
    @Nullable
    public ArrayList<TwilioPhoneNumber> getAllocatedPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * Set the list of phone numbers
     */
    public void setPhoneNumbers(ArrayList<TwilioPhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public Wallet getWallet() {
        return mWallet;
    }

    public void setWallet(Wallet mWallet) {
        this.mWallet = mWallet;
    }

    @Override
    public String toString() {
        return "User{" +
                "username='" + username + '\'' +
                ", email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", token='" + token + '\'' +
                ", phoneNumbers=" + phoneNumbers +
                ", authenticationToken='" + authenticationToken + '\'' +
                ", mWallet=" + mWallet +
                ", contacts=" + contacts +
                ", mUserSettingsContainer=" + mUserSettingsContainer +
                ", pushToken='" + pushToken + '\'' +
                ", chatJid='" + chatJid + '\'' +
                ", chatUserName='" + chatUserName + '\'' +
                ", isFreeTrialAvailable=" + isFreeTrialAvailable +
                ", mValidationStatus=" + mValidationStatus +
                ", isDirty=" + isDirty +
                ", mError=" + mError +
                '}';
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public UserSettingsContainer.UserSettings getUserSettingsContainer() {
        return mUserSettingsContainer;
    }

    public void setUserSettingsContainer(UserSettingsContainer.UserSettings mUserSettingsContainer) {
        this.mUserSettingsContainer = mUserSettingsContainer;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getChatJid() {
        return chatJid;
    }

    public void setChatJid(String chatJid) {
        this.chatJid = chatJid;
    }

    /**
     * These hold local state next to the JSON fields: a dirty flag and the RetrofitError of a
     * failed request. Each has only a plain getter and setter.
     */
    private boolean isDirty;
    private RetrofitError mError;

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public RetrofitError getError() {
        return mError;
    }

    public void setError(RetrofitError mError) {
        this.mError = mError;
    }
}
