/*
 * Offers two buttons, local and mobile. Each is wired to a listener that calls the host's
 * onEnabledChanged, with false for local and true for mobile. The host must implement
 * SelectionListener; it is bound at attach time, before the buttons exist, and receives this
 * step's title on every resume.
 */
package com.landavex.heehaw.purchaseflow;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landavex.heehaw.activities.SelectionListener;
import com.landavex.hmp.release.R;

public class TypesFragment extends Fragment {

	SelectionListener flowListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_purchase_flow_types, container, false);
		View local = view.findViewById(R.id.purchase_flow_types_local_btn);
		View mobile = view.findViewById(R.id.purchase_flow_types_mobile_btn);

		local.setOnClickListener(new LocalTypeClickListener(this));
		mobile.setOnClickListener(new MobileTypeClickListener(this));
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without SelectionListener fails here, before any button listener could call
			// it.
			flowListener = (SelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement PurchaseFlowInterface");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		flowListener.onTextEntered(getString(R.string.type));
	}
}
