/*
 * Gson-mapped holder for one integer read from the JSON key confirmation; isConfirmation hands
 * back that raw int, not a boolean.
 */
package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

public class Confirmation {

    @SerializedName("confirmation")
    private int confirmation;

    public Confirmation() {

    }

    public void setConfirmation(int confirmation) {
        this.confirmation = confirmation;
    }

    public int isConfirmation() {
        return confirmation;
    }

}
