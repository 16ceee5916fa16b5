/*
 * Callbacks an activity implements to receive a changed number name or forwarding number.
 */
package com.landavex.heehaw.fragments.number;

public interface NumberEditionCallbacks {

    public void onNameChanged(String name);

    public void onCallForwardingChanged(String callForwardingNumber);
}
