package com.landavex.heehaw.dialogs;

import android.content.Context;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.model.ContactForm;
import com.landavex.heehaw.model.User;

/**
 * Sends the feedback form of the latest HelpEmailDialog through the help contact form, signed
 * with the stored user's name. The sent subject and report are kept in lastSubject and lastReport.
 */
class HelpSubmitTask implements Runnable {

    @Override
    public void run() {
        Context context = HelpEmailDialog.subjectInput.getContext();
        HelpEmailDialog.lastSubject = HelpEmailDialog.subjectInput.getText().toString();
        HelpEmailDialog.lastReport = HelpEmailDialog.reportInput.getText().toString();

        ContactForm form = new ContactForm();
        form.setSubject(HelpEmailDialog.lastSubject);
        form.setBody(HelpEmailDialog.lastReport);
        form.setEmail(HelpEmailDialog.emailInput.getText().toString());
        User user = HeeHaw.getDataStore().getUser(context);
        if (user != null) {
            form.setUsername(user.getUsername());
        }
        ApiClient.getInstance(context).sendContactForm2(form);
    }
}
