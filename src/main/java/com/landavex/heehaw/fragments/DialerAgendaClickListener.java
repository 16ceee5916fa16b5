package com.landavex.heehaw.fragments;

import android.view.View;

//opens the contact selection dialog from the dialer
class DialerAgendaClickListener implements View.OnClickListener {

    final DialerFragment outerFragment;

    DialerAgendaClickListener(DialerFragment outerFragment) {
        this.outerFragment = outerFragment;
    }

    @Override
    public void onClick(View view) {
        // Delegates so the dialog uses the fragment's option list and listener.
        outerFragment.showContactDialog();
    }
}
