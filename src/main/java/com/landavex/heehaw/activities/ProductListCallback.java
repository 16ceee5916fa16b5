/*
 * Receives the store products once their store details are filled in and they are sorted by
 * credit.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.model.Product;

import java.util.List;

public interface ProductListCallback {
    void onProductsLoaded(List<Product> products);
}
