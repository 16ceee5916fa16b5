/*
 * Runnable that HelpDialog's delayed handler runs to call onSent on that dialog.
 */
package com.landavex.heehaw.dialogs;

class HelpDismissTask implements Runnable {
    
    final HelpDialog dialog;

    HelpDismissTask(HelpDialog helpDialog) {
        dialog = helpDialog;
    }

    public void run() {
        dialog.onSent();
    }
}
