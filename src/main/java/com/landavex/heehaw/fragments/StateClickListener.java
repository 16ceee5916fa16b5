/*
 * Handles a tap in StatePickerFragment's states list. It shows a loading dialog and requests the
 * purchasable numbers for the country's ISO code and the tapped state's token. position indexes
 * countryPurchase.getStates(), the same list the AreaAdapter was built from. The dialog is
 * dismissed in StatePickerFragment.TwilioPhoneNumbersAvailable.
 */
package com.landavex.heehaw.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.model.StatePurchase;

class StateClickListener implements AdapterView.OnItemClickListener {
    final StatePickerFragment fragment;

    StateClickListener(StatePickerFragment statePickerFragment) {
        fragment = statePickerFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogManager.showLoading(fragment.getActivity());

        ApiClient.getInstance(fragment.getActivity())
                .getPhoneNumbersToPurchase2(fragment.countryPurchase.getIso(),
                        ((StatePurchase) fragment.countryPurchase.getStates().get(position)).getToken());
    }
}
