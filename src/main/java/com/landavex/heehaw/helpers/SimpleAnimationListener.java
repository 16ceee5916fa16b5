package com.landavex.heehaw.helpers;

import android.view.animation.Animation;

/**
 * Animation listener that does nothing, so subclasses override only the events they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
