/*
 * Callbacks for RenamePhoneDialog: the accepted name, or cancel.
 */
package com.landavex.heehaw.dialogs;

public interface RenamePhoneListener {
    void onRenamed(String s);

    void onCancel3();
}
