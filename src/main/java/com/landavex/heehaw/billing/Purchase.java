package com.landavex.heehaw.billing;

/**
 * The result of a billing operation: a response code, 0 on success, and a message. Play's own
 * codes are positive (1 cancelled by the user, 7 item already owned); the helper's codes are
 * negative (for example -1003 signature check failed, -1008 unknown error).
 */
public class Purchase {
    int response;
    String message;

    public Purchase(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public int getResponseCode() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "Result: " + message;
    }
}
