package com.pelvonia.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs rest tasks off the calling thread. Every queue hands its tasks to the same pool of daemon
 * threads, so a slow request does not hold up the others.
 */
class RestQueue {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "RestQueue");
            thread.setDaemon(true);
            return thread;
        }
    });

    void insert(Runnable task) {
        EXECUTOR.execute(task);
    }
}
