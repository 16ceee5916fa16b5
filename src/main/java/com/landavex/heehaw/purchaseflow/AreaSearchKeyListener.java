package com.landavex.heehaw.purchaseflow;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AreaSearchKeyListener implements View.OnKeyListener{
	final AreaFragment areaFragment;
	AreaSearchKeyListener(AreaFragment areaFragment){
		this.areaFragment = areaFragment;
	}

	@Override
	public boolean onKey(View view, int i, KeyEvent keyEvent) {
		// If the event is a key-down event on the "enter" button
		boolean test = false;
		// Only the Enter key-down is consumed. All other keys, including the Enter key-up, return
		// false and reach the field normally.
		if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)) {
			// Hide the keyboard on enter
			InputMethodManager imm = (InputMethodManager)areaFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(areaFragment.searchField.getWindowToken(), 0);
			test = true;

		}
		return test;
	}
}
