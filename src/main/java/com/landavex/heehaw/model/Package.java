package com.landavex.heehaw.model;

import java.util.Date;

/**
 * One wallet row: a number of the user, the name given to it and the date it expires.
 */
public class Package {

    private String phoneNumber;
    private String packageName;
    private Date expirationDate;

    public Package() {
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
