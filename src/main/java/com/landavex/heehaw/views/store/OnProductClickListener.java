package com.landavex.heehaw.views.store;

import com.landavex.heehaw.model.Product;

/**
 * Told which product a ProductItemView row shows when the row is clicked.
 */
public interface OnProductClickListener {
    void onProductClicked(Product product);
}
