/*
 * Forwards a click on the skip view to the host's onSkipped through the fragment's callbacks, read
 * at click time.
 */
package com.landavex.heehaw.fragments;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final FirstTimeFragment outerFragment;

    SkipClickListener(FirstTimeFragment ttc) {
        this.outerFragment = ttc;
    }

    @Override
    public void onClick(View v) {
        outerFragment.callbacks.onSkipped();
    }
}
