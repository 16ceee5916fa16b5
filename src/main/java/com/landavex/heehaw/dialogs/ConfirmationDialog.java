/*
 * Title-and-message dialog with an OK and a cancel button, using one of two layouts chosen by
 * twoButtons. Cancel notifies the listener and then dismisses. OK only notifies, leaving dismissal
 * to the listener, as CreditsPromptListener does through DialogManager.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.landavex.hmp.release.R;

public class ConfirmationDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private TextView okView;
    private TextView cancelView;
    private String titleText;
    private String messageText;
    private String okText;
    private ConfirmationListener listener;
    private boolean twoButtons;

    /**
     * With no listener or OK text, cancel only dismisses and OK does nothing.
     */
    public ConfirmationDialog(Context context, String title, String message) {
        super(context);
        titleText = title;
        messageText = message;
    }

    public ConfirmationDialog(Context context, String title, String message, String okText, ConfirmationListener listener) {
        this(context, title, message);
        this.okText = okText;
        this.listener = listener;
    }

    /**
     * Only this constructor makes the dialog non-cancelable, so back presses and outside taps are
     * ignored; the others keep the platform default.
     */
    public ConfirmationDialog(Context context, String title, String message, String okText, ConfirmationListener listener, boolean twoButtons) {
        super(context, false, null);
        titleText = title;
        messageText = message;
        this.okText = okText;
        this.listener = listener;
        this.twoButtons = twoButtons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both layouts must contain the title, message, OK and cancel ids, since every lookup
        // below is used without a null check.
        if (twoButtons)
            setContentView(R.layout.dialog_confirmation2);
        else
            setContentView(R.layout.dialog_confirmation);

        titleView = (TextView) findViewById(R.id.dialog_confirmation_tv_title);
        messageView = (TextView) findViewById(R.id.dialog_confirmation_tv_message);
        okView = (TextView) findViewById(R.id.dialog_confirmation_textview_ok);
        cancelView = (TextView) findViewById(R.id.dialog_confirmation_textview_cancel);
        populate();
        applyWindowStyle();
    }

    /**
     * Wires both buttons to onClick; it runs after populate in onCreate, once the views are found.
     */
    private void applyWindowStyle() {
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void populate() {
        titleView.setText(titleText);
        messageView.setText(messageText);
        // A null okText keeps whatever label the layout defines.
        if (okText != null)
            okView.setText(okText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirmation_textview_cancel:
                if (listener != null) {
                    listener.onCancel2();
                }
                // Dismisses after the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
                break;
            case R.id.dialog_confirmation_textview_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                break;
        }
    }
}
