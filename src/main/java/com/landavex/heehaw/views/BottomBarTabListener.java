/*
 * Receives the selected tab position; the bottom bar click listeners report 1, 2 or 3.
 */
package com.landavex.heehaw.views;

public interface BottomBarTabListener {
    public void onTabSelected(int position);
}
