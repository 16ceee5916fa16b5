package com.pelvonia.sdk;

/**
 * Reply of the double opt-in verify and check requests.
 */
class DoubleOptinAnswer {

    private boolean success;
    private String id;
    private String error_text;

    boolean isSucces() {
        return success;
    }

    String getId() {
        return id;
    }

    String getError_text() {
        return error_text;
    }
}
