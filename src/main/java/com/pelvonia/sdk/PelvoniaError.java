package com.pelvonia.sdk;

/**
 * SDK exception that logs its message when created
 */

public class PelvoniaError extends Exception {

    public PelvoniaError() {
    }

    public PelvoniaError(String detailMessage) {
        super(detailMessage);
        // Logs on construction, so a caught error is still logged.
        Log.e(detailMessage);
    }

}
