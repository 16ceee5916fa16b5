/*
 * Single-line input dialog with a title, an optional message and OK and cancel buttons; the
 * InputType chosen by the caller sets the keyboard kind. OK hands the typed text to the
 * EditListener and cancel calls its onCancel2. Neither button dismisses the dialog, so the
 * listener or DialogManager must close it.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.landavex.hmp.release.R;

public class EditDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView cancelView;
    private TextView okView;
    private EditText inputView;
    private String titleText;
    private InputType inputType;
    private EditListener listener;
    private String messageText;
    /**
     * True only with the message constructor; it decides whether the message view is made visible
     * and filled.
     */
    private boolean hasMessage;

    public EditDialog(Context context, String title, InputType inputType, EditListener listener) {
        super(context);
        titleText = title;
        this.listener = listener;
        this.inputType = inputType;
    }

    public EditDialog(Context context, String title, String message, InputType inputType, EditListener listener
    ) {
        super(context);
        titleText = title;
        this.listener = listener;
        this.inputType = inputType;
        messageText = message;
        hasMessage = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_edition);
        titleView = (TextView) findViewById(R.id.dialog_edition_tv_title);
        cancelView = (TextView) findViewById(R.id.dialog_edition_tv_cancel);
        okView = (TextView) findViewById(R.id.dialog_edition_tv_ok);
        inputView = (EditText) findViewById(R.id.dialog_error_et_text);

        // Styling and listeners run only after every view is looked up, because both use those
        // references.
        applyWindowStyle();
        bindListeners();
    }

    /**
     * inputType must not be null, since switching on a null enum throws.
     */
    private void applyWindowStyle() {
        titleView.setText(titleText);

        if (hasMessage) {
            TextView message = (TextView) findViewById(R.id.dialog_edition_message);
            message.setVisibility(View.VISIBLE);
            message.setText(messageText);
        }

        switch (inputType) {
            case EMAIL:
                // Email keeps the text class but asks for an address-style keyboard through the
                // variation flag.
                inputView.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                        | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case PHONE:
                inputView.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
                break;
            case NUMBER:
                inputView.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case TEXT:
                inputView.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                break;
            // Any value without a case leaves the layout's own input type.
            default:
                break;
        }
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, both buttons do nothing.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.dialog_edition_tv_cancel:
                    listener.onCancel2();
                    break;
                case R.id.dialog_edition_tv_ok:
                    // Passes the raw text, possibly empty, without trimming it or checking it
                    // against the input type.
                    listener.onTextEntered(inputView.getText().toString());
                    break;
            }
        }
    }
}
