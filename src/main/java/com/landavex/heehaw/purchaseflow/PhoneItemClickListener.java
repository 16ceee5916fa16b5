/*
 * Reports a tapped phone number to the host by indexing the fragment's phoneNumbers list with the
 * tapped position. Positions line up because the adapter draws that same list.
 */
package com.landavex.heehaw.purchaseflow;

import android.view.View;
import android.widget.AdapterView;

class PhoneItemClickListener implements AdapterView.OnItemClickListener{
	final PhonesFragment phonesFragment;

	PhoneItemClickListener(PhonesFragment phonesFragment){
		this.phonesFragment = phonesFragment;

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		phonesFragment.flowListener.onPhoneNumberSelected(phonesFragment.phoneNumbers.get(i));
	}
}
