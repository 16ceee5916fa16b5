/*
 * Shows a subject, report and email form and, once all three are filled, runs the shared
 * submitTask on a new thread, tracks the send and closes at once without waiting for the thread.
 * The input views sit in static fields, so each new dialog's findViews replaces the views of the
 * one before.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.hmp.release.R;

public class HelpEmailDialog extends BaseDialog implements View.OnClickListener {



    private View sendButton;
    private View cancelButton;
    static String lastReport;
    /**
     * One Runnable instance shared by every dialog; each send runs it again on a fresh thread.
     */
    static Runnable submitTask = new HelpSubmitTask();
    /**
     * Static and reassigned in findViews, so they point at the views of the most recently created
     * dialog.
     */
    static EditText subjectInput;
    static EditText emailInput;
    static EditText reportInput;
    static String lastSubject;

    public HelpEmailDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_zendesk);
        findViews();
        setListeners();
    }

    private void setListeners() {
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void findViews() {
        subjectInput = (EditText)findViewById(R.id.dialog_zen_subject_value);
        reportInput =  (EditText)findViewById(R.id.dialog_zen_report_value);
        emailInput = (EditText)findViewById(R.id.dialog_zen_email_value);
        sendButton = findViewById(R.id.dialog_zen_accept);
        cancelButton = findViewById(R.id.dialog_zen_cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_zen_cancel:
                dismiss();
                break;
            case R.id.dialog_zen_accept:
                    submitForm();
                break;
        }
    }

    /**
     * Checks subject, report, then email and stops at the first empty one, so each press marks one
     * field; with subject and email both empty, only subject gets an error.
     */
    private void submitForm() {

            if (subjectInput.getText().toString().isEmpty()) {
                subjectInput.setError(getContext().getResources().getString(R.string.help_error_content));
            } else if (reportInput.getText().toString().isEmpty()) {
                reportInput.setError(getContext().getResources().getString(R.string.help_error_content));
            } else if (emailInput.getText().toString().isEmpty()) {
                emailInput.setError(getContext().getResources().getString(R.string.help_error_content));
            } else {
                startSubmitThread();

               AnalyticsTracker.getInstance(getContext()).trackFeedbackSent();

                dismiss();
            }

    }

    /**
     * Runs submitTask off the UI thread; submitForm dismisses right after start without waiting
     * for it.
     */
    private void startSubmitThread(){
        Thread thread = new Thread(submitTask);
        thread.start();
    }




}
