/*
 * Server reply status and message. isSuccess throws NullPointerException if status is null.
 */
package com.pelvonia.sdk;

class BaseModel {

    private String status;

    private String message;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return this.status.equals("success");
    }
}
