/*
 * TextWatcher for the area search field; only onTextChanged acts, passing the whole current text,
 * not just the changed span, to AreaFragment.filterAreas.
 */
package com.landavex.heehaw.purchaseflow;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Narrows the area list to the typed text on every change.
 */
class AreaSearchWatcher implements TextWatcher {
	final AreaFragment areaFragment;

	AreaSearchWatcher(AreaFragment areaFragment) {
		this.areaFragment = areaFragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clearing the field passes an empty string.
		areaFragment.filterAreas(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
