/*
 * Handles a tap in StatePickerFragment's numbers list and passes on the number at that position.
 * With no listener set, it asks the activity, which must be an OnStoreListener, to purchase the
 * number. Otherwise it reports the number to the listener.
 */
package com.landavex.heehaw.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.landavex.heehaw.store.OnStoreListener;

class NumberClickListener implements AdapterView.OnItemClickListener {
    final StatePickerFragment fragment;

    NumberClickListener(StatePickerFragment statePickerFragment) {
        fragment = statePickerFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes fragment.phoneNumbers, the same list the numbers adapter was built
        // from.
        if (fragment.listener == null) {
            ((OnStoreListener) fragment.getActivity())
                    .onPurchaseRequested(fragment.countryPurchase,
                            fragment.product,
                            fragment.phoneNumbers.get(position),
                            false);
        } else {
            fragment.listener.onPhoneNumberSelected(fragment.phoneNumbers.get(position));
        }
    }
}
