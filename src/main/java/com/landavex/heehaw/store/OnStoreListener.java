/*
 * Callbacks the store fragments use to hand purchase and product choices up to their host
 * activity. Fragments cast the activity to this type when attaching and throw ClassCastException
 * if it does not implement it.
 */
package com.landavex.heehaw.store;

import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.TwilioPhoneNumber;

import java.util.List;

public interface OnStoreListener {

    public void onPurchaseRequested(CountryPurchase countryPurchase, Product packageProduct, TwilioPhoneNumber phoneNumberResponse, boolean isNewPurchase);

    public void onProductPurchaseRequested(Product product, CountryPurchase countryPurchase);

    /**
     * The credit list always passes false for isPlaceProduct.
     */
    public void onProductSelected(Product product, boolean isPlaceProduct);

    public void onProductsAvailable(List<Product> products);
}
