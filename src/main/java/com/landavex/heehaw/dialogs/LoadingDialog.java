/*
 * Spinner dialog with no buttons; its click handler is empty.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.landavex.hmp.release.R;

public class LoadingDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Stays true for the one-argument constructor; onCreate reapplies it after the layout is set.
     */
    private boolean cancelable = true;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, boolean isCancelable) {
        super(context, isCancelable, null);
        cancelable = isCancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_loading);
        // Re-applies the flag that was given to the platform constructor.
        setCancelable(cancelable);
    }

    @Override
    public void onClick(View v) {
    }
}
