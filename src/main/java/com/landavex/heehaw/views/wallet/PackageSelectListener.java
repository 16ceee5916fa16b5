/*
 * Callback that receives the product chosen from a package row.
 */
package com.landavex.heehaw.views.wallet;

import com.landavex.heehaw.model.Product;

public interface PackageSelectListener {

    public void onPackageSelected(Product product);
}
