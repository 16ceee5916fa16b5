package com.landavex.heehaw.views.home;

/**
 * Callbacks for sending a message and for the input switching between empty and non-empty.
 */
public interface SendMessageListener
{
    void onSend(String content);
    void onTextEntered();
    void onTextCleared();
}
