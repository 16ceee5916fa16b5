/*
 * Factory behind CountryPurchase.CREATOR: builds instances through the Parcel constructor and
 * makes arrays whose slots start as null.
 */
package com.landavex.heehaw.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CountryPurchaseCreator implements Parcelable.Creator<CountryPurchase>{

    @Override
    public CountryPurchase createFromParcel(Parcel source) {
        return new CountryPurchase(source);
    }

    @Override
    public CountryPurchase[] newArray(int size) {
        return new CountryPurchase[size];
    }
}
