/*
 * Bottom bar variant that inflates the dialer bar layout but reuses the base view ids, so
 * BottomBarView's click binding works unchanged.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.landavex.hmp.release.R;

public class DialerBottomBarView extends BottomBarView {

    public DialerBottomBarView(Context context) {
        super(context);
    }

    public DialerBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public DialerBottomBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Runs from the BottomBarView constructor, before this subclass finishes constructing, so it
     * may touch only inherited fields. All three action views must be found here, or
     * bindClickListeners throws.
     */
    @Override
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_dialer_bottom_bar, this, true);

        leftActionView = (ImageView) findViewById(R.id.view_bottom_bar_left_action);
        rightActionView = (ImageView) findViewById(R.id.view_bottom_bar_right_action);
        centerActionView = (ImageView) findViewById(R.id.view_bottom_bar_center_action);
    }
}
