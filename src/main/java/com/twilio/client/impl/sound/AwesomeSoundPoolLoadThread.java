/*
 * Drains the shared load queue on its own thread, reading each requested raw resource as a WAV
 * file into its Sound and telling the listener whether it loaded or failed. It polls under the
 * queue's lock and ends when the queue is empty or the thread is interrupted, so AwesomeSoundPool
 * starts a new thread for later loads.
 */
package com.twilio.client.impl.sound;

import android.content.res.AssetFileDescriptor;

import com.twilio.client.impl.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

class AwesomeSoundPoolLoadThread extends Thread {
    private static final Logger logger = Logger.getLogger(AwesomeSoundPoolLoadThread.class);

    private final Queue<AwesomeSoundPool.LoadRequest> loadQueue;
    private final AwesomeSoundPool.Listener listener;

    AwesomeSoundPoolLoadThread(Queue<AwesomeSoundPool.LoadRequest> loadQueue, AwesomeSoundPool.Listener listener) {
        this.loadQueue = loadQueue;
        this.listener = listener;
    }

    @Override
    public void run() {
        logger.d("load thread starting");

        while (!isInterrupted()) {
            AwesomeSoundPool.LoadRequest loadRequest;
            synchronized (loadQueue) {
                loadRequest = loadQueue.poll();
            }

            if (loadRequest == null) {
                break;
            }

            InputStream is = null;
            try {
                AssetFileDescriptor afd;

                // resId 0 means the name lookup found nothing, so no file is opened.
                if (loadRequest.resId != 0) {
                    afd = loadRequest.resources.openRawResourceFd(loadRequest.resId);
                } else {
                    afd = null;
                }

                // Throwing sends missing and empty resources to the same failure path as read
                // errors.
                if (afd == null || afd.getLength() <= 0) {
                    throw new Exception("AssetFileDescriptor null or length <= 0");
                }

                is = afd.createInputStream();

                WaveFile wavFile = new WaveFile(is);
                wavFile.validateHeaders();

                // samples is set before READY, and play tests samples for null.
                loadRequest.sound.samples = wavFile.getData();
                loadRequest.sound.state = AwesomeSoundPool.Sound.State.READY;

                if (listener != null) {
                    listener.onLoadComplete(loadRequest.sound.soundId);
                }
            } catch (final Exception e) {
                // Any exception, including failed header validation, marks the sound FAILED so
                // play refuses it.
                logger.w("Failed to load sound with ID " + loadRequest.resId, e);
                loadRequest.sound.state = AwesomeSoundPool.Sound.State.FAILED;
                if (listener != null) {
                    listener.onLoadFailed(loadRequest.sound.soundId);
                }
            } finally {
                // The stream is closed on both the success and failure paths.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }

                }
            }
        }
    }
}
