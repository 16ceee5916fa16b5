/*
 * Base class that every dialog in this package extends, so each one gets a see-through window
 * background with no visible dim layer. Both constructors apply the style right after the platform
 * constructor, before any subclass onCreate runs.
 */
package com.landavex.heehaw.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        applyWindowStyle();
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
        applyWindowStyle();
    }

    // Transparent background without dimming behind the dialog
    private void applyWindowStyle() {
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
