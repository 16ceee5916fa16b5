/*
 * Error dialog for a phone number request, offering either a retry of the purchase flow or a
 * return to navigation through a PurchaseStepListener. Its message is HTML with links that respond
 * to taps.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.landavex.hmp.release.R;

public class PhoneNumberRequestErrorDialog extends BaseDialog implements View.OnClickListener {

    private View acceptView;
    private View cancelView;

    PurchaseStepListener listener;

    public PhoneNumberRequestErrorDialog(Context context, PurchaseStepListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_phone_number_request_error);

        applyWindowStyle();
        bindListeners();

        // Outside taps are ignored, and key events go to DialogKeyListener.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogKeyListener(this));
    }

    /**
     * Also finds both buttons, so it must run before bindListeners.
     */
    private void applyWindowStyle() {
        acceptView = findViewById(R.id.dialog_accept);
        cancelView = findViewById(R.id.dialog_cancel);
        TextView title = (TextView) findViewById(R.id.dialog_rename_phone_title);
        // The string resource holds HTML, which is parsed into styled text.
        title.setText(Html.fromHtml(getContext().getString(R.string.error_number_not_available_retry_description_html)));
        // Link movement makes the links in the parsed text respond to taps.
        title.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindListeners() {
        acceptView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel: {
                // Dismisses before the callback, so the listener runs while this dialog is already
                // closing.
                dismiss();
                // Without a listener, either button only closes the dialog.
                if (listener != null) {
                    listener.returnToNavigation();
                }
                break;
            }
            case R.id.dialog_accept: {
                dismiss();
                if (listener != null) {
                    // Same order here: dismiss, then restart the purchase flow.
                    listener.restartPurchaseFlow();
                }
                break;
            }
        }
    }
}
