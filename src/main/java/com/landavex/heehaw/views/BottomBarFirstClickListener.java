/*
 * On click, tells the bottom bar's listener that tab position 1 was selected; nothing happens
 * while no listener is set.
 */
package com.landavex.heehaw.views;

import android.view.View;

class BottomBarFirstClickListener implements View.OnClickListener {

    final BottomBarView bottomBar;

    BottomBarFirstClickListener(BottomBarView bar) {
        bottomBar = bar;
    }

    @Override
    public void onClick(View v) {
        if (bottomBar.listener != null) {
            bottomBar.listener.onTabSelected(1);
        }
    }
}
