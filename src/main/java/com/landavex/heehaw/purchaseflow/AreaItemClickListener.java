/*
 * Forwards a tap in the area list to the host, looking up the state by tapped position in the
 * fragment's filtered list, which the adapter also draws.
 */
package com.landavex.heehaw.purchaseflow;

import android.view.View;
import android.widget.AdapterView;

class AreaItemClickListener implements AdapterView.OnItemClickListener{
	final AreaFragment areaFragment;

	AreaItemClickListener(AreaFragment areaFragment){
		this.areaFragment = areaFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		areaFragment.flowListener.onStatePurchaseSelected(areaFragment.filteredStates.get(i));
	}
}
