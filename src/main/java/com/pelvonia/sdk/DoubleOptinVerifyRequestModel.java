/*
 * Collects the verify request fields through setters only. There are no getters, so the private
 * fields are read only by reflection when the body is serialized, and their snake_case names must
 * stay as they are.
 */
package com.pelvonia.sdk;

/**
 * Body of the double opt-in verify request, which has the platform send a pin to the phone.
 */
public class DoubleOptinVerifyRequestModel {

    private String device_id;
    private String country_code;
    private String phone_number;
    private String brand;
    private String sender_id;
    /**
     * These are primitives, so an unset pin_expiry or time_to_send_call stays 0, while an unset
     * String field stays null.
     */
    private int pin_expiry;
    private int time_to_send_call;

    public void setDeviceId(String deviceId) {
        this.device_id = deviceId;
    }

    public void setCountryCode(String countryCode) {
        this.country_code = countryCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phone_number = phoneNumber;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSenderId(String senderId) {
        this.sender_id = senderId;
    }

    public void setPinExpiry(int pinExpiry) {
        this.pin_expiry = pinExpiry;
    }

    public void setTimeToSendCall(int timeToSendCall) {
        this.time_to_send_call = timeToSendCall;
    }
}
