/*
 * Runs on every global layout pass, compares the root view's height with the visible window frame,
 * records whether the keyboard seems shown, and tells the fragment to adjust its labels.
 */
package com.landavex.heehaw.purchaseflow;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class AreaLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
	final AreaFragment areaFragment;
	AreaLayoutListener(AreaFragment areaFragment){ this.areaFragment = areaFragment;}


	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		View rootView = areaFragment.areaList;

		rootView.getWindowVisibleDisplayFrame(r);
		// Example: a root height of 1920 and a visible frame of 1200 give 720, above the 200
		// threshold, so the keyboard counts as shown.
		int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
		if (heightDiff > AreaFragment.keyboardHeightThreshold) { // a large height difference means the keyboard is probably shown
			areaFragment.keyboardVisible = true;
			areaFragment.onKeyboardShown();
		}else{
			areaFragment.keyboardVisible = false;
			areaFragment.onKeyboardHidden();
		}

	}
}
