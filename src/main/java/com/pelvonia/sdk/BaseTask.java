package com.pelvonia.sdk;

import java.io.IOException;

/**
 * R is the response type. Failures are thrown as PelvoniaError or IOException, not returned.
 */
interface BaseTask<R extends TaskResponse> {

    /**
     * Executes the task in the rest queue.
     *
     * @return response of the server.
     */
    R execute() throws PelvoniaError, IOException;
}
