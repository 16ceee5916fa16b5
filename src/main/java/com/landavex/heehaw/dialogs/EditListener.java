/*
 * Receives EditDialog's entered text or a cancel; neither call dismisses.
 */
package com.landavex.heehaw.dialogs;

public interface EditListener {
    void onTextEntered(String text);

    void onCancel2();
}
