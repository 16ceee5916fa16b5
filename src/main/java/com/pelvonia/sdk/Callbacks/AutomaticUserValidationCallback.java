/*
 * Callback invoked with no arguments when a user is to be validated.
 */
package com.pelvonia.sdk.Callbacks;

public interface AutomaticUserValidationCallback {
    void onValidateUser();
}
