/*
 * Shows a feedback form whose username and email fields start filled from the stored user and
 * sends it as a ContactForm through ApiClient. On accept, old field errors are cleared and all
 * four fields are checked; if none is empty the form is sent, the send is tracked,
 * HelpFragment.errorReported is reset to false and HelpDismissTask is scheduled two seconds later.
 * When that task runs, onSent closes the dialog with a success toast only if the flag is still
 * false.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.fragments.HelpFragment;
import com.landavex.heehaw.model.ContactForm;
import com.landavex.hmp.release.R;

public class HelpDialog extends BaseDialog implements View.OnClickListener {


    private EditText usernameInput;
    private View sendButton;
    private View cancelButton;
    /**
     * Per instance, so each dialog keeps its own views.
     */
    private EditText reportInput;
    private EditText subjectInput;
    private EditText emailInput;

    /**
     * Show dialog with feedback form
     * @param context context
     */
    public HelpDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_zendesk);
        findViews();
        applyWindowStyle();
    }

    /**
     * Wires both buttons to onClick; must run after findViews, which fills the button fields.
     */
    private void applyWindowStyle() {
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void findViews() {
        subjectInput = (EditText)findViewById(R.id.dialog_zen_subject_value);
        reportInput =  (EditText)findViewById(R.id.dialog_zen_report_value);
        emailInput = (EditText)findViewById(R.id.dialog_zen_email_value);
        usernameInput = (EditText) findViewById(R.id.dialog_zen_username);
        sendButton = findViewById(R.id.dialog_zen_accept);
        cancelButton = findViewById(R.id.dialog_zen_cancel);
        // These are only starting values: the user can edit both fields, and submitFeedback reads
        // the edited text.
        String username = HeeHaw.getDataStore().getUser(getContext()).getUsername();
        usernameInput.setText(username);
        String email = HeeHaw.getDataStore().getUser(getContext()).getEmail();
        emailInput.setText(email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_zen_cancel:
                dismiss();
                break;
            case R.id.dialog_zen_accept:
                // Clearing first removes errors from an earlier failed attempt on fields the user
                // has since filled.
                clearErrors();
                if (validateFields() ) {

                  submitFeedback();
                  AnalyticsTracker.getInstance(getContext()).trackFeedbackSent();

                  // Reset before the delay so onSent's check reflects only what happens during the
                  // two-second wait.
                  HelpFragment.errorReported = false;

                    // new Handler() binds to the calling thread's looper, here the UI thread that
                    // delivers clicks, so onSent runs there after 2000 ms; each successful press
                    // sends another form and schedules another task.
                    new Handler().postDelayed(new HelpDismissTask(this), 2000);

                }
                break;
        }
    }

    private void clearErrors() {
        subjectInput.setError(null);
        reportInput.setError(null);
        emailInput.setError(null);
        usernameInput.setError(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Called by HelpDismissTask; with errorReported true it does nothing, leaving the dialog open
     * without a toast.
     */
    final void onSent(){
        if(!HelpFragment.errorReported){
            dismiss();
            Toast.makeText(getContext(), R.string.your_feedback_was_sent_successfully, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks every field rather than stopping at the first, so all empty ones show errors at once;
     * isEmpty means a field holding only spaces passes.
     */
    private boolean validateFields() {
        boolean valid = true;

        if (subjectInput.getText().toString().isEmpty()) {
            subjectInput.setError(getContext().getResources().getString(R.string.help_error_content));
            valid = false;
        }
        if (reportInput.getText().toString().isEmpty()) {
            reportInput.setError(getContext().getResources().getString(R.string.help_error_content));
            valid = false;
        }
        if (emailInput.getText().toString().isEmpty()) {
            emailInput.setError(getContext().getResources().getString(R.string.help_error_content));
            valid = false;
        }
        if (usernameInput.getText().toString().isEmpty()) {
            usernameInput.setError(getContext().getResources().getString(R.string.help_error_content));
            valid = false;
        }
        return valid;
    }

    /**
     * Copies the current text of all four fields into a ContactForm and passes it to
     * sendContactForm2; nothing here waits for a reply.
     */
    private void submitFeedback() {
        String report = reportInput.getText().toString();
        String subject = subjectInput.getText().toString();
        String email = emailInput.getText().toString();
        String username = usernameInput.getText().toString();
        ContactForm form = new ContactForm();
        form.setBody(report);
        form.setEmail(email);
        form.setUsername(username);
        form.setSubject(subject);
        ApiClient.getInstance(getContext()).sendContactForm2(form);
    }
}
