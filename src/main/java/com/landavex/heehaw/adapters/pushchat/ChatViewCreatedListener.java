/*
 * Callback fired each time ChatCursorAdapter builds a new row view.
 */
package com.landavex.heehaw.adapters.pushchat;

public interface ChatViewCreatedListener {
    public void onViewCreated();
}
