/*
 * Turns a tap on a package into a purchase request for the store host. When the fragment has a
 * country list, it sends the product together with the country currently selected in the spinner.
 * Otherwise it sends the country of the resolved phone index and the current phone number, flagged
 * as a new purchase.
 */
package com.landavex.heehaw.store;

import android.view.View;
import android.widget.AdapterView;

import com.landavex.heehaw.model.Product;

class PackageItemClickListener implements AdapterView.OnItemClickListener {
    final PackageListFragment packageListFragment;

    PackageItemClickListener(PackageListFragment packageListFragment) {
        this.packageListFragment = packageListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Product selectedProduct=this.packageListFragment.products.get(position);
        if (this.packageListFragment.countryPurchases != null) {
            this.packageListFragment.listener.onProductPurchaseRequested(selectedProduct, this.packageListFragment.countryPurchases.get(this.packageListFragment.countrySpinner.getSelectedItemPosition()));
        } else {
            this.packageListFragment.listener.onPurchaseRequested(this.packageListFragment.phoneIndex.getCountry(), selectedProduct, this.packageListFragment.phoneNumber, true);
        }
    }
}
