package com.landavex.heehaw.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the number picked in the assigned-number spinner, which lists the numbers as text.
 */
class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final AddOrEditContactActivity activity;

	SpinnerItemSelectedListener(AddOrEditContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedPhone = (String) activity.assignedSpinner.getSelectedItem();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
