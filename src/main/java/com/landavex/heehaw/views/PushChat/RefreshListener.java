/*
 * Callback with one method, invoked when the chat header is tapped.
 */
package com.landavex.heehaw.views.PushChat;

public interface RefreshListener {
    public void onComplete();
}
