/*
 * When the logo animation ends, fades four splash views from transparent to opaque over 1000 ms
 * and brings the actions view to the front. One AlphaAnimation instance is shared by all four
 * views, and fill-after keeps them opaque after it finishes.
 */
package com.landavex.heehaw.activities;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.landavex.heehaw.helpers.SimpleAnimationListener;

/**
 * Listener for logo animation in splash screen
 */
class SplashAnimationListener extends SimpleAnimationListener {

    final SplashActivity activity;

    SplashAnimationListener(SplashActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        // Fill must be enabled for fill-after to apply; without it the views would snap back to
        // their earlier alpha when the fade ends.
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        activity.headerView.startAnimation(anim);
        activity.bodyView.startAnimation(anim);
        activity.actionsView.startAnimation(anim);
        activity.footerView.startAnimation(anim);
        // Raised last so the actions view is drawn above overlapping siblings and can receive
        // touches.
        activity.actionsView.bringToFront();
    }

}
