/*
 * Reacts to a country chosen in the package list's spinner. If that country has products, they are
 * passed to the store host. Otherwise the fragment's product list is emptied and redrawn.
 * Positions index countryPurchases directly, so the spinner must be backed by that same list, as
 * the fragment's initData sets it up.
 */
package com.landavex.heehaw.store;

import android.view.View;
import android.widget.AdapterView;

import com.landavex.heehaw.model.Product;

import java.util.List;

class CountrySpinnerListener implements AdapterView.OnItemSelectedListener {
    final PackageListFragment packageListFragment;

    CountrySpinnerListener(PackageListFragment packageListFragment) {
        this.packageListFragment = packageListFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Load the products according to the selected country
        List<Product> currentProducts = this.packageListFragment.countryPurchases.get(position).getProducts();
        if(!currentProducts.isEmpty()){
            this.packageListFragment.listener.onProductsAvailable(currentProducts);
        } else {
            packageListFragment.products.clear();
            packageListFragment.adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Ignore this
    }
}
