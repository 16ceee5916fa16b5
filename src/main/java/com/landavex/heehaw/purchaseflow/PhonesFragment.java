/*
 * Fetches and lists the phone numbers available for the country and area passed in the arguments,
 * and reports a tapped number to the host. On each resume it registers on the event bus, shows a
 * loading dialog, hides the list and issues the request. Either a list of numbers or an ErrorEvent
 * then arrives on the bus; both dismiss the dialog and reveal the list. Results are copied into
 * phoneNumbers, the list the adapter and PhoneItemClickListener share. The fragment unregisters on
 * pause.
 */
package com.landavex.heehaw.purchaseflow;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landavex.heehaw.activities.SelectionListener;
import com.landavex.heehaw.adapters.PhoneNumberAdapter;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.heehaw.model.StatePurchase;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.twilio.api.TwilioApiClient;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PhonesFragment extends Fragment{
	private static final String TAG = PhonesFragment.class.getSimpleName();

	private CountryPurchase selectedCountry;
	private StatePurchase selectedArea;
	private ListView phonesList;
	private PhoneNumberAdapter phonesAdapter;
	SelectionListener flowListener;
	/**
	 * Created once and only mutated in place, so the adapter built in onCreateView keeps drawing
	 * it and click positions stay valid.
	 */
	List<TwilioPhoneNumber> phoneNumbers = new ArrayList<TwilioPhoneNumber>();
	private View listContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The country is read as a Parcelable and the area as a Serializable, so the caller must
		// store each one the same way.
		selectedCountry = (CountryPurchase) getArguments().getParcelable("selectedCountry");
		selectedArea = (StatePurchase) getArguments().getSerializable("selectedArea");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_purchase_flow_phones, container, false);
		// View objects
		listContainer = view.findViewById(R.id.list_container);
		phonesList = (ListView) view.findViewById(R.id.purchase_flow_phones_lv);
		phonesAdapter = new PhoneNumberAdapter(getActivity(),phoneNumbers);
		phonesList.setAdapter(phonesAdapter);
		phonesList.setEmptyView(view.findViewById(R.id.emptyElement));
		phonesList.setOnItemClickListener(new PhoneItemClickListener(this));
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			flowListener = (SelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement PurchaseFlowInterface");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering before the request is issued lets a reply posted on the bus reach this
		// subscriber.
		BusProvider.getBus().register(this);
		flowListener.onTextEntered(getString(R.string.number));
		// If either argument is missing, no request is made and the list keeps whatever it last
		// held, or shows its empty view.
		if(selectedCountry != null && selectedArea!=null) {
			DialogManager.showLoading(getActivity());
			Log.d(TAG, "Retrieving phone numbers for " + selectedCountry.getIso() +"; " + selectedArea.getToken());
			// Runs on every resume, so coming back to this screen fetches the numbers again.
			TwilioApiClient.getInstance(getActivity()).requestAvailablePhonesState(selectedCountry.getIso(), selectedArea.getToken());
			// Stays hidden until phoneNumbersAvailable or onApiError makes it visible again.
			listContainer.setVisibility(View.GONE);
		}else{
			Log.e(TAG,"Either country or area are null");
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getBus().unregister(this);

	}

	@Subscribe
	public void phoneNumbersAvailable(ArrayList<TwilioPhoneNumber> phoneNumbers) {
		DialogManager.dismissDialog();
		listContainer.setVisibility(View.VISIBLE);
		// An empty result shows a message, then still clears the list so the empty view appears. A
		// null result shows no message and leaves the old numbers in place.
		if(phoneNumbers!=null && phoneNumbers.size() == 0){
			ErrorHandler2.showMessage(getActivity(), getString(R.string.store_no_numbers_available));
		}
		if(phoneNumbers != null) {
			this.phoneNumbers.clear();
			this.phoneNumbers.addAll(phoneNumbers);
			Log.d(TAG, "#### Adding " + phoneNumbers.size() + " phone numbers to adapter");
			phonesAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onApiError(ErrorEvent errorEvent) {
		DialogManager.dismissDialog();
		listContainer.setVisibility(View.VISIBLE);

	}
}
