/*
 * Single callback that reports a favourite toggle's new state.
 */
package com.landavex.heehaw.views.contacts;

public interface ContactToggleListener
{
    void onSelectionChanged(boolean favorite);
}
