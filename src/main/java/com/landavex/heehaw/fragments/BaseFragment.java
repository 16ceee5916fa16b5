package com.landavex.heehaw.fragments;

import android.app.Fragment;
import android.os.Bundle;

public abstract class BaseFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order is fixed: views are bound before listeners attach, and data is loaded last,
		// once the views exist. Fragments implement one hook of each kind under one of its names.
		bindViews();
		findViews();
		initViews();
		setListeners();
		bindListeners();
		initListeners();
		initData();
		bindData();
		onDataReady();
		onShow();
	}

	public void bindViews() {
	}

	public void findViews() {
	}

	public void initViews() {
	}

	public void setListeners() {
	}

	public void bindListeners() {
	}

	public void initListeners() {
	}

	public void initData() {
	}

	public void bindData() {
	}

	public void onDataReady() {
	}

	public void onShow() {
	}

}
