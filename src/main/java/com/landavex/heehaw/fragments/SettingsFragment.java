/*
 * Shows the wallet: the formatted credit balance and the user's allocated phone numbers. The
 * buy-credit button opens StoreActivity in purchase-credits mode. Picking a number opens
 * StoreActivity to renew that number, and the renew action opens PurchaseFlowActivity to buy a
 * number. The balance and number list are filled once, when BaseFragment runs its hooks after the
 * activity is created. Product loading is accepted but ignored.
 */
package com.landavex.heehaw.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.ProductListCallback;
import com.landavex.heehaw.activities.PurchaseFlowActivity;
import com.landavex.heehaw.activities.StoreActivity;
import com.landavex.heehaw.adapters.PhoneNumberAdapter2;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.views.wallet.PhoneNumberActionListener;
import com.landavex.hmp.release.R;

import java.util.List;

public class SettingsFragment extends BaseFragment implements OnClickListener, ProductListCallback,
		PhoneNumberActionListener {

	private static final String TAG = SettingsFragment.class.getSimpleName();
	

	private TextView balanceView;
	private ListView phoneList;
	private Button buyCreditButton;

	private PhoneNumberAdapter2 phoneAdapter;



	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any dialog still showing is closed whenever the screen resumes.
		DialogManager.dismissDialog();
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wallet, container, false);

	}

	@Override
	public void bindViews() {
		View view = getView();
		balanceView = (TextView) view.findViewById(R.id.fragment_wallet_credit_balance);
		buyCreditButton = (Button) view.findViewById(R.id.fragment_wallet_buy_credit_btn);
		phoneList = (ListView) view.findViewById(R.id.fragment_wallet_phone_list_lv);
		// The adapter is built once from the stored user's numbers and is not refreshed on resume.
		phoneAdapter = new PhoneNumberAdapter2(getActivity(), this, HeeHaw.getDataStore().getUser(getActivity()).getAllocatedPhoneNumbers());
		phoneList.setAdapter(phoneAdapter);
	}

	@Override
	public void initData() {
		// The balance text is formatted once, during BaseFragment's data step.
		String credit = AppUtils.formatCredit(getActivity());
		balanceView.setText(credit);
	}

	@Override
	public void setListeners() {
		buyCreditButton.setOnClickListener(this);
	}

	@Override
	public void onPhoneNumberSelected(TwilioPhoneNumber number) {
		Intent intent = new Intent(getActivity(), StoreActivity.class);
		// The selected number and a renew flag tell StoreActivity to renew that number.
		intent.putExtra("keyTwilioNumber", number);
		intent.putExtra("keyRenewNumber", true);
		startActivity(intent);
		
	}


	@Override
	public void onRenewClick() {
		Intent i = new Intent(getActivity(),PurchaseFlowActivity.class);
		i.putExtra("keyPurchaseNumber", true);
		startActivity(i);
	}
	
	@Override
	public void onProductsLoaded(List<Product> items) {
		
		
	}

	@Override
	public void onClick(View v) {
		// Every click opens StoreActivity; only the buy-credit button adds the
		// "keyPurchaseCredits" flag.
		Intent i = new Intent(getActivity(), StoreActivity.class);
		switch (v.getId()) {
		case R.id.fragment_wallet_buy_credit_btn:
			i.putExtra("keyPurchaseCredits", true);
			break;

		default:
			break;
		}
		startActivity(i);
		
	}


}
