/*
 * When the mobile-type button is tapped, tells the host's selection listener by passing true to
 * onEnabledChanged.
 */
package com.landavex.heehaw.purchaseflow;

import android.view.View;

class MobileTypeClickListener implements View.OnClickListener{
	final TypesFragment typesFragment;
	MobileTypeClickListener(TypesFragment typesFragment){
		this.typesFragment = typesFragment;
	}

	@Override
	public void onClick(View view) {
		typesFragment.flowListener.onEnabledChanged(true);
	}
}
