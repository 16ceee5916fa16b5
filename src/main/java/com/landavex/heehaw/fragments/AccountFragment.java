/*
 * A settings screen that binds its switches and currency spinner from default shared preferences.
 * Changes are written back there, and silent, vibrate and currency are uploaded through ApiClient.
 * Separate listener classes in this package reach the package-private fields and uploadSettings.
 * The PIN switch opens a dialog whose PinDialogListener callbacks either store the PIN or uncheck
 * the switch. prefs is set in onCreateView, before BaseFragment calls bindViews.
 */
package com.landavex.heehaw.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.SettingsActivity;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.model.UserSettingsContainer;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.PinDialogListener;
import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

public class AccountFragment extends BaseFragment implements OnClickListener, OnCheckedChangeListener, PinDialogListener,
		ActionBarItemListener {

	private static final String TAG = AccountFragment.class.getSimpleName();

	private View passwordFrame, numbersFrame, emailFrame;
	private Switch pinSwitch;
	Switch silentSwitch;
	Switch vibrateSwitch;
	Spinner currencySpinner;
	private TextView emailValue;
	private TextView usernameView;
	/**
	 * Shared with CurrencySelectedListener, SilentSwitchListener, VibrateSwitchListener and
	 * TutorialSwitchListener.
	 */
	SharedPreferences prefs;
	private Switch tutorialSwitch;

	public static AccountFragment newInstance() {
		return new AccountFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return inflater.inflate(R.layout.fragment_settings, container, false);

	}

	@Override
	public void bindViews() {

		passwordFrame = getView().findViewById(R.id.fragment_settings_frame_password);
		usernameView = (TextView) getView().findViewById(R.id.fragment_settings_textview_username);

		emailFrame = getView().findViewById(R.id.fragment_settings_frame_email);
		numbersFrame = getView().findViewById(R.id.fragment_settings_frame_numbers);
		emailValue = (TextView) getView().findViewById(R.id.fragment_settings_textview_emailvalue);
		pinSwitch = (Switch) getView().findViewById(R.id.fragment_settings_switch_pin);
		silentSwitch = (Switch) getView().findViewById(R.id.fragment_settings_switch_silents);
		vibrateSwitch = (Switch) getView().findViewById(R.id.fragment_settings_switch_vibrate);
		currencySpinner = (Spinner) getView().findViewById(R.id.fragment_settings_currency);

		// The stored currency is matched case-insensitively against the array, and the last match
		// wins. For example, a match at the third entry gives index 2; with no match the index
		// stays 0.
		String currency = prefs.getString("exchangeRateCurrency", "Play Store Currency");
		int index = 0;
		ArrayList<String> currencies = new ArrayList<String>();
		String[] substitutes = getResources().getStringArray(R.array.available_currencies);
		for (String aCurrency : substitutes) {
			currencies.add(aCurrency);
			if (aCurrency.equalsIgnoreCase(currency)) {
				index = currencies.size() - 1;
			}
		}
		// The adapter keeps this fragment so it can read preferences for the first row's symbol.
		CurrencyAdapter adapter = new CurrencyAdapter(this, getActivity(), 0, currencies);
		currencySpinner.setAdapter(adapter);
		currencySpinner.setSelection(index);

		tutorialSwitch = (Switch) getView().findViewById(R.id.fragment_settings_switch_tutorial);

		User user = HeeHaw.getDataStore().getUser(getActivity());
		usernameView.setText(user.getUsername());
		emailValue.setText(prefs.getString("userEmail", "no email"));
		// The PIN switch is checked whenever a non-empty PIN is stored.
		pinSwitch.setChecked(!TextUtils.isEmpty(prefs.getString("pinActivated", null)));
		silentSwitch.setChecked(prefs.getBoolean("silentActivated", false));
		vibrateSwitch.setChecked(prefs.getBoolean("vibrateActivated", false));

		TextView versionView = (TextView) getView().findViewById(R.id.fragment_settings_textview_version);

		versionView.setText("1.10");

	}

	@Override
	public void initData() {
	}

	@Override
	public void setListeners() {
		// BaseFragment runs bindViews before setListeners, so the setChecked and setSelection
		// calls there fire no listeners.
		passwordFrame.setOnClickListener(this);
		emailFrame.setOnClickListener(this);
		numbersFrame.setOnClickListener(this);
		// Clicks on the PIN switch reach onClick, which has no case for it; the toggle itself is
		// handled by onCheckedChanged.
		pinSwitch.setOnClickListener(this);
		pinSwitch.setOnCheckedChangeListener(this);
		silentSwitch.setOnCheckedChangeListener(new SilentSwitchListener(this));
		vibrateSwitch.setOnCheckedChangeListener(new VibrateSwitchListener(this));
		currencySpinner.setOnItemSelectedListener(new CurrencySelectedListener(this));
		tutorialSwitch.setOnCheckedChangeListener(new TutorialSwitchListener(this));
	}

	@Override
	public void onClick(View view) {
		// Each frame opens SettingsActivity with its own int under "keyBundleSettings": 0 for
		// password, 5 for email, 1 for numbers.
		switch (view.getId()) {
		case R.id.fragment_settings_frame_password:
			openSettings(0);
			break;
		case R.id.fragment_settings_frame_email:
			openSettings(5);
			break;
		case R.id.fragment_settings_frame_numbers:
			openSettings(1);
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The email is re-read on every resume, so a value saved under "userEmail" while the
		// screen was away is shown.
		emailValue.setText(prefs.getString("userEmail", "no email"));
	}

	final void uploadSettings() {
		// The upload takes the current switch and spinner state, not the stored preferences.
		String currency = (String) currencySpinner.getSelectedItem();
		Log.d(TAG, "Uploading settings to server "+currency);
		UserSettingsContainer container = new UserSettingsContainer(silentSwitch.isChecked(), vibrateSwitch.isChecked(), currency);
		ApiClient.getInstance(getActivity()).putUserSettings2(container);
	}

	private void handlePinToggle() {

		// Turning the switch on tracks the event and opens the PIN dialog. Turning it off removes
		// the stored PIN.
		if (pinSwitch.isChecked()) {
			AnalyticsTracker.getInstance(getActivity()).trackPinLockActivated();
			// Pin is activated
			DialogManager.showOptionDialog(getActivity(), this);
		} else {
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Delete stored pin is deactivated
			String pin = preferences.getString("pinActivated", "");
			// The toast appears only when the stored PIN has exactly 4 characters, but the removal
			// happens in every case.
			if (pin.length() == 4) {
				Toast.makeText(getActivity(), R.string.your_pin_code_lock_has_been_deactivated, Toast.LENGTH_LONG)
						.show();
			}
			preferences.edit().remove("pinActivated").commit();
		}
	}

	private void openSettings(int bundle) {
		Intent intent = new Intent(getActivity(), SettingsActivity.class);
		intent.putExtra("keyBundleSettings", bundle);
		startActivity(intent);
	}

	@Override
	public void onCancel() {
		// Unchecking here fires onCheckedChanged, which runs the off branch and removes any stored
		// PIN.
		pinSwitch.setChecked(false);
		DialogManager.dismissDialog();
	}

	@Override
	public void onPinSet(String pin) {
		// The PIN is stored under "pinActivated", which bindViews later reads to check the switch.
		DialogManager.dismissDialog();

		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("pinActivated", pin)
				.commit();
	}

	/**
	 * The email is sent to the server only when it differs from the stored user's email. The
	 * switch states are then saved and uploaded.
	 */
	@Override
	public void onButtonClicked(int btnId) {
		// check if email has been changed
		if (!emailValue.getText().toString().equals(HeeHaw.getDataStore().getUser(getActivity()).getEmail()))
			// do the server stuff
			ApiClient.getInstance(getActivity()).updateUser2(emailValue.getText().toString(), null, null);

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Editor e = preferences.edit();
		e.putBoolean("silentActivated", silentSwitch.isChecked());
		e.putBoolean("vibrateActivated", vibrateSwitch.isChecked());
		e.commit();
		uploadSettings(); 
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Only the PIN switch is routed here; the other switches have their own listeners.
		switch (v.getId()) {
		case R.id.fragment_settings_switch_pin:
			handlePinToggle();
			break;
		}

	}

}
