package com.pelvonia.sdk.Callbacks;

import com.pelvonia.sdk.BaseCallback;
import com.pelvonia.sdk.PelvoniaApp;

/**
 * Callback triggered when a PelvoniaApp has been built
 */

public interface PelvoniaAppbuildAsyncCallback extends BaseCallback {

    /**
     * Hands over the PelvoniaApp once asynchronous building has finished.
     */
    void onPelvoniaAppBuild(PelvoniaApp pelvoniaApp);

}
