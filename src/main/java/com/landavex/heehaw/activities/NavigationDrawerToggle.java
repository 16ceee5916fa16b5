package com.landavex.heehaw.activities;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle of the navigation screen. While a drawer slides, the custom action bar's drawer
 * icon follows it and the keyboard is closed.
 */
class NavigationDrawerToggle extends ActionBarDrawerToggle {
	final NavigationManagerActivity activity;

	NavigationDrawerToggle(Activity host, NavigationManagerActivity activity, DrawerLayout drawerLayout,
			int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(host, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.activity = activity;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		super.onDrawerSlide(drawerView, slideOffset);
		// The icon moves left by up to a third of its own width as the drawer opens.
		activity.setActionBarProgress(-slideOffset * activity.actionBar.getHeight() / 3);
		activity.hideKeyboard();
	}
}
