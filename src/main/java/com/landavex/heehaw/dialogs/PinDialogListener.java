/*
 * Callbacks for PinDialog's cancel button and an accepted four-character PIN.
 */
package com.landavex.heehaw.dialogs;

public interface PinDialogListener {
    void onCancel();

    void onPinSet(String s);
}
