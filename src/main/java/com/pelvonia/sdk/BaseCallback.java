package com.pelvonia.sdk;

/**
 * Base for SDK callbacks. Failures always arrive as a PelvoniaError through onError.
 */
public interface BaseCallback {

    /**
     * On error callback.
     *
     * @param e The exception.
     */
    void onError(PelvoniaError e);
}
