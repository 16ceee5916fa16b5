package com.landavex.heehaw.views;

/**
 * Receives text the user submitted, such as the search field text on Enter.
 */
public interface StringListener {
    public void onTextSubmitted(String text);
}
