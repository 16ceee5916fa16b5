package com.landavex.heehaw.views.wallet;

import android.view.View;

/**
 * Forwards clicks on the package action button to the view's listener.
 */
class PackageItemClickListener implements View.OnClickListener {

	final PackageItemView owner;

	/**
	 * Default constructor.
	 * 
	 * @param packageItemView View holding the product and the listener
	 */
	PackageItemClickListener(PackageItemView packageItemView) {
		this.owner = packageItemView;
	}

	@Override
	public void onClick(View v) {
		// Clicks made before a listener is set are dropped. product may still be null when
		// forwarded.
		if (owner.listener != null) {
			owner.listener.onPackageSelected(owner.product);
		}
	}
}
