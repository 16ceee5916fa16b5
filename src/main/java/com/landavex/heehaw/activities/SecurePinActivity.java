/*
 * Blocks the app until the stored PIN is typed. Digits from the custom dialer fill the PIN fields
 * left to right, the delete button clears the rightmost filled field, and the accept button checks
 * the entry. A match finishes this screen and reveals the activity beneath; a wrong or incomplete
 * entry shows an error and clears every field. Back is disabled, so a correct PIN is the way out.
 */
package com.landavex.heehaw.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.ActivityTracker;
import com.landavex.heehaw.views.CustomDialerVIew;
import com.landavex.heehaw.views.StringListener;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

public class SecurePinActivity extends Activity implements View.OnClickListener,
		StringListener {

	private ArrayList<TextView> pinViews;
	private CustomDialerVIew dialer;
	private ImageView deleteButton;
	private ImageView acceptButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secure);
		bindViews();
		setListeners();
	}

	private void bindViews() {
		this.acceptButton = (ImageView) findViewById(R.id.activity_secure_iv_accept);
		this.deleteButton = (ImageView) findViewById(R.id.activity_secure_iv_delete);
		this.dialer = (CustomDialerVIew) findViewById(R.id.activity_secure_customdialer);
		this.pinViews = new PinFieldList(this);
	}

	private void setListeners() {
		this.acceptButton.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		this.dialer.setKeyListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_secure_iv_delete:
			deleteLastDigit();
			break;
		case R.id.activity_secure_iv_accept:
			verifyPin();
			break;
		}
	}

	/**
	 * Only the first four fields are joined, so the list must hold at least four. The result is
	 * compared with the "pinActivated" preference, and the comparison fails if that preference is
	 * absent. Fields 1, 2, empty, empty count as incomplete and are cleared.
	 */
	private void verifyPin() {
		boolean validPinFormat = true;

		for (TextView view : pinViews) {
			if (view.getText().toString().isEmpty()) {
				validPinFormat = false;
			}
		}

		if (validPinFormat) {
			StringBuilder pinTypedBuilder = new StringBuilder(pinViews.get(0)
					.getText()).append(pinViews.get(1).getText())
					.append(pinViews.get(2).getText())
					.append(pinViews.get(3).getText());

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			String pin = prefs.getString("pinActivated",
					null);
			String pinTyped = pinTypedBuilder.toString();

			if (pinTyped.equals(pin)) {
				finish();
			} else {
				DialogManager.showErrorDialog(this,
						getString(R.string.error_pin),
						getString(R.string.error_pin_incorrect));
				clearPinViews();
			}
		} else {
			DialogManager.showErrorDialog(this, getString(R.string.error_pin),
					getString(R.string.error_pin_incompleted));
			clearPinViews();
		}
	}

	private void clearPinViews() {
		for (TextView view : pinViews) {
			view.setText("");
		}
	}

	/**
	 * Deletes the last pincode digit, just until when to empty.
	 */
	private void deleteLastDigit() {
		// Scanning from the end clears the last filled field: for 1, 2, 3 and an empty fourth it
		// clears the 3, and with all fields empty it does nothing.
		for (int i = pinViews.size() - 1; i >= 0; i--) {
			if (!pinViews.get(i).getText().toString().isEmpty()) {
				pinViews.get(i).setText("");
				break;
			}
		}
	}

	/**
	 * Adds the digit typed to one of the pincodes fields till all are filled.
	 */
	private void addDigit(String string) {
		// The first empty field takes the digit; once every field is filled, further digits are
		// ignored.
		for (TextView view : pinViews) {
			if (view.getText().toString().isEmpty()) {
				view.setText(string);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		/* nothing to do, going back is not allowed */
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the pending flag so that SecuredActivity.onResume does not open another PIN
		// screen for the same check.
		ActivityTracker.setPinCheckPending(false);
	}

	@Override
	public void onTextSubmitted(String text) {
		addDigit(text);
	}

}
