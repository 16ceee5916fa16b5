package com.pelvonia.sdk.Callbacks;

import com.pelvonia.sdk.BaseCallback;

/**
 * Base Callback interface for some SDK methods
 */

public interface GenericCallback extends BaseCallback {

    /**
     * Reports completion only; no result value is passed.
     */
    void onSuccess();

}
