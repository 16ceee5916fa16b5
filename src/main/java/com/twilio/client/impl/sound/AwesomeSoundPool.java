/*
 * Gives out integer ids for sounds and play streams, loads raw resources on a background load
 * thread and mixes active streams on a background play thread. load queues a LoadRequest and
 * starts the load thread if none is alive, and that thread fills in the Sound's samples and state.
 * play adds a Stream to the shared streams map, starts the play thread if needed and wakes it with
 * notifyAll on that map. pause, resume and stop change that map, which the play thread reads.
 * release interrupts each thread and waits for it before clearing the collections.
 */
package com.twilio.client.impl.sound;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioTrack;

import com.twilio.client.impl.logging.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AwesomeSoundPool {
    private static final Logger logger = Logger.getLogger(AwesomeSoundPool.class);

    public static final int INVALID_STREAM_ID = 0;

    private final Map<Integer, Sound> sounds = new HashMap<Integer, Sound>();
    private final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();
    private final Queue<LoadRequest> loadQueue = new LinkedList<LoadRequest>();
    private int lastSoundId;
    private int lastStreamId;
    private final int maxStreams;
    private final int streamType;
    private final Listener listener;
    private AudioTrack audioTrack;
    private Thread loadThread;
    private Thread playThread;

    public AwesomeSoundPool(int maxStreams, int streamType, Listener listener) {
        this.maxStreams = maxStreams;
        this.streamType = streamType;
        this.listener = listener;
    }

    /**
     * The id is taken under the instance lock, and 0 (INVALID_STREAM_ID) is skipped if the counter
     * wraps, so returned ids are nonzero. The Sound goes into the map before its request is
     * queued, but play refuses it until the load thread sets samples.
     */
    private int loadByResId(Resources resources, int resId) {
        int soundId;
        synchronized (this) {
            soundId = ++lastSoundId;
            if (soundId == INVALID_STREAM_ID) {
                soundId = ++lastSoundId;
            }
        }

        Sound sound = new Sound(soundId);
        LoadRequest loadRequest = new LoadRequest(sound, resources, resId);

        synchronized (sounds) {
            sounds.put(soundId, sound);
        }

        synchronized (loadQueue) {
            loadQueue.offer(loadRequest);
        }

        return soundId;
    }

    public int load(Context context, String name) {
        // getIdentifier returns 0 when no raw resource has that name, and the load thread reports
        // such a request through onLoadFailed.
        return load(context, context.getResources().getIdentifier(name, "raw", context.getPackageName()));
    }

    public int load(Context context, int resId) {
        int soundId = loadByResId(context.getResources(), resId);
        synchronized (this) {
            // The load thread exits once the queue is empty, so a load after that starts a fresh
            // thread.
            if (soundId != INVALID_STREAM_ID && (loadThread == null || !loadThread.isAlive())) {
                loadThread = new AwesomeSoundPoolLoadThread(loadQueue, listener);
                loadThread.start();
            }
        }
        return soundId;
    }

    /**
     * The loop breaks right after remove so the iterator is not used again after the queue
     * changes. Streams already playing keep their own reference to the Sound.
     */
    public void unload(int soundId) {
        synchronized (loadQueue) {
            for (LoadRequest loadRequest : loadQueue) {
                if (loadRequest.sound.soundId == soundId) {
                    loadQueue.remove(loadRequest);
                    break;
                }
            }
        }

        synchronized (sounds) {
            sounds.remove(soundId);
        }
    }

    public int play(int soundId, int loop) {
        logger.v("play called");

        Sound sound;
        synchronized (sounds) {
            sound = sounds.get(soundId);
        }

        int streamId = INVALID_STREAM_ID;
        // Returns INVALID_STREAM_ID when the sound is unknown, not yet loaded or failed.
        if (sound != null && sound.samples != null && sound.state != Sound.State.FAILED) {
            synchronized (this) {
                streamId = ++lastStreamId;
                if (streamId == INVALID_STREAM_ID) {
                    streamId = ++lastStreamId;
                }
            }

            // The play thread treats loop -1 as endless and otherwise plays loop + 1 times: with
            // loop 1, loopsLeft drops to 0 and restarts, then to -1 and finishes.
            Stream stream = new Stream(streamId, sound, loop);
            synchronized (streams) {
                streams.put(streamId, stream);
            }

            synchronized (this) {
                if (streamId != INVALID_STREAM_ID && (playThread == null || !playThread.isAlive())) {
                    playThread = new AwesomeSoundPoolPlayThread(maxStreams, streamType, streams, listener);
                    playThread.start();
                }
            }

            // Wakes the play thread, which waits on this map while it is empty.
            synchronized (streams) {
                streams.notifyAll();
            }
        }

        return streamId;
    }

    public void pause(int streamId) {
        Stream stream;
        synchronized (streams) {
            stream = streams.get(streamId);
        }
        if (stream != null) {
            // The play thread skips streams that are not PLAYING but keeps their curSample, so
            // resume continues from the same point.
            stream.state = Stream.State.PAUSED;
        }
    }

    public void resume(int streamId) {
        Stream stream;
        synchronized (streams) {
            stream = streams.get(streamId);
        }
        if (stream != null) {
            stream.state = Stream.State.PLAYING;
        }
    }

    public void stop(int streamId) {
        synchronized (streams) {
            // A stopped stream is dropped without an onPlayComplete callback.
            streams.remove(streamId);
        }
    }

    /**
     * Each join waits at most 3000 ms.
     */
    public void release() {
        if (playThread != null && playThread.isAlive()) {
            playThread.interrupt();

            try {
                playThread.join(3000);
            } catch (final InterruptedException ignore) {
            }

            playThread = null;
        }

        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();

            try {
                loadThread.join(3000);
            } catch (final InterruptedException ignore) {
            }

            loadThread = null;
        }

        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        streams.clear();
        sounds.clear();
        loadQueue.clear();
    }

    /**
     * Frees the threads and audio resources if the pool is collected without release.
     */
    @Override
    protected void finalize() {
        release();
    }

    /**
     * onLoadComplete and onLoadFailed run on the load thread, and onPlayComplete runs from the
     * AudioTrack's periodic notification, not on the caller's thread.
     */
    public interface Listener {
        void onLoadComplete(int soundId);
        void onLoadFailed(int soundId);
        void onPlayComplete(int streamId);
    }

    static class LoadRequest {
        final Sound sound;
        final Resources resources;
        final int resId;

        LoadRequest(Sound sound, Resources resources, int resId) {
            this.sound = sound;
            this.resources = resources;
            this.resId = resId;
        }
    }

    /**
     * The load thread writes samples (WAV data bytes) and state, and play reads them.
     */
    static class Sound {
        enum State {
            UNLOADED,
            READY,
            FAILED
        }

        final int soundId;
        State state = State.UNLOADED;
        byte[] samples;

        Sound(int soundId) {
            this.soundId = soundId;
        }
    }

    /**
     * curSample is a byte offset into the sound's samples. finishedPosition is the playback head
     * frame at which the last pass ends, or -1 until that pass starts.
     */
    static class Stream {
        enum State {
            PLAYING,
            PAUSED,
            FINISHED
        }

        final int streamId;
        final Sound sound;
        State state = State.PLAYING;
        int curSample;
        int loopsLeft;
        int finishedPosition;

        Stream(int streamId, Sound sound, int loopsLeft) {
            this.streamId = streamId;
            this.sound = sound;
            this.loopsLeft = loopsLeft;
            this.finishedPosition = -1;
        }
    }
}
