/*
 * Asks the user to name a phone number and reports the result through RenamePhoneListener. A
 * freeTrial flag swaps the header and title texts for free-trial wording. Accept passes the typed
 * name to onRenamed and then closes; cancel closes and then calls onCancel3. Back and outside
 * touches cannot close it, so one of the two buttons has to be pressed.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.hmp.release.R;

public class RenamePhoneDialog extends BaseDialog implements View.OnClickListener {

    private TwilioPhoneNumber phoneNumber;

    private RenamePhoneListener listener;

    private View acceptButton;

    private View cancelButton;

    private EditText nameInput;
    /**
     * Fixed at construction and read only in findViews, when the texts are chosen.
     */
    private boolean freeTrial;

    public RenamePhoneDialog(Context context, TwilioPhoneNumber phoneNumber,
                             RenamePhoneListener listener, boolean freeTrial) {
        super(context);
        this.phoneNumber = phoneNumber;
        this.listener = listener;
        this.freeTrial = freeTrial;
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rename_phone);
        findViews();
        applyWindowStyle();
    }

    private void applyWindowStyle() {
        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void findViews() {
        nameInput = (EditText) findViewById(R.id.dialog_rename_phone_name);
        acceptButton = findViewById(R.id.dialog_accept);
        cancelButton = findViewById(R.id.dialog_cancel);
        // Without the flag the layout's own header and title texts stay as they are.
        if (freeTrial) {
            TextView headerText = (TextView) findViewById(R.id.dialog_rename_phone_header);
            headerText.setText(getContext().getString(R.string.dialog_rename_phone_header_freetrial));
            TextView titleText = (TextView) findViewById(R.id.dialog_rename_phone_title);
            titleText.setText(getContext().getString(R.string.dialog_rename_phone_title_freetrial));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_accept:
                // The name goes out exactly as typed, so an empty string can reach onRenamed; the
                // listener runs before dismiss here but after it on cancel.
                listener.onRenamed(nameInput.getText().toString());
                dismiss();
                break;
            case R.id.dialog_cancel:
                dismiss();
                listener.onCancel3();
                break;
        }
    }
}
