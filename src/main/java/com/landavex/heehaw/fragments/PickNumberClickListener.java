/*
 * Forwards a click on the pick-number view to the host's onPickNumber through the fragment's
 * callbacks, read at click time.
 */
package com.landavex.heehaw.fragments;

import android.view.View;

class PickNumberClickListener implements View.OnClickListener {
    final FirstTimeFragment outerFragment;

    PickNumberClickListener(FirstTimeFragment otc) {
        this.outerFragment = otc;
    }

    @Override
    public void onClick(View v) {
        outerFragment.callbacks.onPickNumber();
    }
}
