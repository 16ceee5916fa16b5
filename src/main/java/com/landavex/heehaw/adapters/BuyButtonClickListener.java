/*
 * Forwards a tap on the buy row's button to the adapter's action listener as a renew request.
 */
package com.landavex.heehaw.adapters;

import android.view.View;

class BuyButtonClickListener implements View.OnClickListener {

    final PhoneNumberAdapter2 adapter;

    BuyButtonClickListener(PhoneNumberAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.actionListener.onRenewClick();
    }

}
