/*
 * When the local-type button is tapped, tells the host's selection listener by passing false to
 * onEnabledChanged.
 */
package com.landavex.heehaw.purchaseflow;

import android.view.View;

class LocalTypeClickListener implements View.OnClickListener{
	final TypesFragment typesFragment;
	LocalTypeClickListener(TypesFragment typesFragment){
		this.typesFragment = typesFragment;
	}

	@Override
	public void onClick(View view) {
		typesFragment.flowListener.onEnabledChanged(false);
	}
}
