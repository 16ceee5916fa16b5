/*
 * Used by the framework when unparcelling: createFromParcel reads token then name into a new
 * StatePurchase, and newArray returns a typed array of nulls of the asked size.
 */
package com.landavex.heehaw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Backs StatePurchase.CREATOR through the package-private Parcel constructor.
 */
final class StatePurchaseCreator implements Parcelable.Creator<StatePurchase> {

    @Override
    public StatePurchase createFromParcel(Parcel source) {
        return new StatePurchase(source);
    }

    @Override
    public StatePurchase[] newArray(int size) {
        return new StatePurchase[size];
    }
}
