package com.landavex.heehaw.fragments;

import android.app.Fragment;
import android.os.Bundle;

public abstract class BaseFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order is fixed: views are bound before listeners attach, and data is loaded last,
		// once the views exist.
		bindViews();
		setListeners();
		initData();
	}

	public abstract void bindViews();

	public abstract void initData();

	public abstract void setListeners();

}
