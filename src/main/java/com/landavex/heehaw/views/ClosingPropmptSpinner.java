/*
 * Spinner subclass whose constructors pass every argument straight to Spinner, including the
 * optional mode, which chooses between a dialog and a dropdown popup.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ClosingPropmptSpinner extends Spinner {

	public ClosingPropmptSpinner (Context context) {
		super(context);
	}

	public ClosingPropmptSpinner (Context context, int mode) {
		super(context, mode);
	}

	public ClosingPropmptSpinner (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClosingPropmptSpinner (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClosingPropmptSpinner (Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
	}

	/**
	 * The window attach and detach overrides only delegate to Spinner, so behaviour matches the
	 * base class.
	 */
	@Override
	public void onDetachedFromWindow() {
		super .onDetachedFromWindow();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

}
