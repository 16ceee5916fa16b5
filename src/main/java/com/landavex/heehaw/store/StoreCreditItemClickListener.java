/*
 * Reports a tapped credit package to the store host. The product is taken from the fragment's list
 * at the tapped position and sent with false for isPlaceProduct.
 */
package com.landavex.heehaw.store;

import android.view.View;
import android.widget.AdapterView;

class StoreCreditItemClickListener implements AdapterView.OnItemClickListener {
    final StoreCreditFragment storeCreditFragment;

    StoreCreditItemClickListener(StoreCreditFragment storeCreditFragment) {
        this.storeCreditFragment = storeCreditFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.storeCreditFragment.listener.onProductSelected(this.storeCreditFragment.products.get(position), false);
    }
}
