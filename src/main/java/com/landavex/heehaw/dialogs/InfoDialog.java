package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.landavex.hmp.release.R;

/**
 * Buttonless notice shown while a voicemail loads and plays. The player dismisses it when playback
 * ends or fails.
 */
public class InfoDialog extends BaseDialog {

    public InfoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
    }
}
