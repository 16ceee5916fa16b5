package com.landavex.heehaw.activities;

import android.view.View;

/**
 * Listener to retry loading if failed to get required information
 */
class SplashRetryListener implements View.OnClickListener {

    final SplashActivity activity;

    SplashRetryListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Drops the failed loader's result and loads again under id 0, with the activity as
        // callbacks.
        activity.getLoaderManager().restartLoader(0, null, activity);
        activity.errorDialog.dismiss();
    }

}
