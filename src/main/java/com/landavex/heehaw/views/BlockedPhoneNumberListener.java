/*
 * Callback that hands a selected BlockedPhoneNumber to its implementer.
 */
package com.landavex.heehaw.views;

import com.landavex.heehaw.model.Contact.BlockedPhoneNumber;

public interface BlockedPhoneNumberListener {
    public void onBlockedNumberSelected(BlockedPhoneNumber phoneNumber);
}
