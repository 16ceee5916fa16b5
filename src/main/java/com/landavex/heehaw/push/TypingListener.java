/*
 * Callback pair that signals when typing starts and stops, each call taking one string.
 */
package com.landavex.heehaw.push;

public interface TypingListener {

    void startTyping(String s);

    void stopTyping(String s);
}
