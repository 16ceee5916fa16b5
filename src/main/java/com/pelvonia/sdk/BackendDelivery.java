/*
 * Push delivery carrying an extra string that only package code can set.
 */
package com.pelvonia.sdk;

public class BackendDelivery extends PushDelivery{

    private String extra;

    public String getExtra() {
        return extra;
    }

    void setExtra(String extra) {
        this.extra = extra;
    }

}
