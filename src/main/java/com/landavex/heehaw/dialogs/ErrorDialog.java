/*
 * One-button error dialog showing a title and a message, by default with an icon left of the
 * message; the button simply dismisses it. Four constructors choose between literal strings,
 * string resources, cancelability and icon visibility.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.landavex.hmp.release.R;

public class ErrorDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private TextView buttonView;

    private String titleText;
    private String messageText;
    private boolean showIcon;

    public ErrorDialog(Context context, String title, String message) {
        super(context);
        titleText = title;
        messageText = message;
        this.showIcon = true;
    }

    /**
     * Resource ids are resolved here, so the strings come from the constructor's context.
     */
    public ErrorDialog(Context context, int title, int message) {
        super(context);
        titleText = context.getString(title);
        messageText = context.getString(message);
        this.showIcon = true;
    }

    /**
     * Only this constructor sets cancelability; a null isCancelable throws when it is unboxed for
     * the platform constructor.
     */
    public ErrorDialog(Context context, String title, String message, Boolean isCancelable) {
        super(context, isCancelable, null);
        titleText = title;
        messageText = message;
        this.showIcon = true;
    }

    /**
     * The only constructor that can hide the icon; it differs from the Boolean one only by the
     * primitive parameter type.
     */
    public ErrorDialog(Context context, String title, String message, boolean showIcon) {
        super(context);
        titleText = title;
        messageText = message;
        this.showIcon = showIcon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_error);

        titleView = (TextView) findViewById(R.id.dialog_error_tv_title);
        messageView = (TextView) findViewById(R.id.dialog_error_tv_error);
        buttonView = (TextView) findViewById(R.id.dialog_error_tv_button);

        setTexts();
        bindListener();
        applyIcon();
    }

    private void applyIcon() {
        // Draws the drawable at its own size, left of the message text.
        if (showIcon)
            messageView.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(R.drawable.s07_delete_phonefield), null, null, null);
    }

    private void bindListener() {
        buttonView.setOnClickListener(this);
    }

    private void setTexts() {
        titleView.setText(titleText);
        messageView.setText(messageText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_error_tv_button:
                // No listener is told; the dialog just closes.
                dismiss();
                break;
        }
    }
}
