/*
 * Asks for a four-character PIN and reports through PinDialogListener: cancel calls onCancel, OK
 * with exactly four characters calls onPinSet and shows a success toast, and any other length
 * changes the title and marks the input with an error. Nothing in this class dismisses the dialog,
 * and back cannot close it.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.landavex.hmp.release.R;

public class PinDialog extends BaseDialog implements View.OnClickListener {

    private PinDialogListener listener;

    private EditText pinInput;

    private View cancelButton;

    private View okButton;

    public PinDialog(Context context, PinDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Opens the soft keyboard as soon as the dialog shows, so the PIN can be typed straight
        // away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setCancelable(false);
        setContentView(R.layout.dialog_option);
        applyWindowStyle();
        setListeners();
    }

    private void applyWindowStyle() {
        // Only finds the views; setListeners must run after it, since it uses the buttons found
        // here.
        cancelButton = findViewById(R.id.dialog_option_textview_cancel);
        okButton = findViewById(R.id.dialog_option_textview_ok);
        pinInput = (EditText) findViewById(R.id.dialog_option_edittext_pin);
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener neither button does anything, since the whole switch sits under this
        // check.
        if (listener != null)
            switch (v.getId()) {
                case R.id.dialog_option_textview_cancel:
                    listener.onCancel();
                    break;
                case R.id.dialog_option_textview_ok:
                    // Only the length is checked: "123" or "12345" fails, while any four
                    // characters pass to onPinSet.
                    if (pinInput.getText().toString().length() == 4) {
                        listener.onPinSet(pinInput.getText().toString());
                        Toast.makeText(getContext(), R.string.your_pin_code_lock_was_successfully_set, Toast.LENGTH_LONG).show();
                    } else {
                        setTitle(getContext().getString(R.string.no_peeking));
                        pinInput.setError(getContext().getString(R.string.dialog_pin_error));
                    }
                    break;
            }
    }
}
