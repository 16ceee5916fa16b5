/*
 * Receives the view id of an action bar button, as reported by the action bar click listeners.
 */
package com.landavex.heehaw.views;

public interface ActionBarItemListener {
    public void onButtonClicked(int buttonId);
}
