package com.landavex.heehaw.views.contacts;

/**
 * Listener type of the name-only views.menu.ContactItemView row, which reports no action yet.
 */
public interface ContactItemListener {
}
