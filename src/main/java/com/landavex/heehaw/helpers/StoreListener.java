/*
 * Callbacks the store listeners use to report loaded products, a finished purchase, or errors.
 */
package com.landavex.heehaw.helpers;

import com.landavex.heehaw.model.Product;

import java.util.ArrayList;

public interface StoreListener 
{
	void onProductsLoaded(ArrayList<Product> productList);

	void onProductPurchased2(Product product);

	void onStoreError(String message);
}
