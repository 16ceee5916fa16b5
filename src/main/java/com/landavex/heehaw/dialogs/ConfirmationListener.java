/*
 * Callbacks for ConfirmationDialog's OK and cancel buttons; OK does not dismiss.
 */
package com.landavex.heehaw.dialogs;

public interface ConfirmationListener {
    void onConfirm();

    void onCancel2();
}
