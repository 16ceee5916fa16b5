/*
 * Reports a tapped product to the host, indexing the fragment's products list by position, which
 * is the same list given to the adapter.
 */
package com.landavex.heehaw.purchaseflow;

import android.view.View;
import android.widget.AdapterView;

class ProductItemClickListener implements AdapterView.OnItemClickListener{
	final ProductsFragment productsFragment;
	ProductItemClickListener(ProductsFragment productsFragment){
		this.productsFragment = productsFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		productsFragment.flowListener.onProductSelected(productsFragment.products.get(i));
	}
}
