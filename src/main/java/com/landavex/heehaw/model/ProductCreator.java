/*
 * Used by the framework when unparcelling: createFromParcel rebuilds one Product, and newArray
 * returns a typed array of nulls of the asked size.
 */
package com.landavex.heehaw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Backs Product.CREATOR through the package-private Parcel constructor.
 */
final class ProductCreator implements Parcelable.Creator<Product> {

    @Override
    public Product createFromParcel(Parcel source) {
        return new Product(source);
    }

    @Override
    public Product[] newArray(int size) {
        return new Product[size];
    }
}
