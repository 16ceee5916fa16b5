package com.pelvonia.sdk;

/**
 * A received SMS: its sender address and its text.
 */
class Sms {

    private String address;
    private String msg;

    Sms(String address, String msg) {
        this.address = address;
        this.msg = msg;
    }

    String getAddress() {
        return address;
    }

    String getMsg() {
        return msg;
    }
}
