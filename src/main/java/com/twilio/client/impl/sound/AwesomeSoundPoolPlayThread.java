package com.twilio.client.impl.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.twilio.client.impl.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Mixes playing streams into one AudioTrack at 44.1 kHz, stereo, 16-bit. Sample bytes are written
 * without conversion, so sounds must already be in that format. This class is also the track's
 * position listener, which removes finished streams and reports their completion.
 */
class AwesomeSoundPoolPlayThread extends Thread implements AudioTrack.OnPlaybackPositionUpdateListener {
    private static final Logger logger = Logger.getLogger(AwesomeSoundPoolPlayThread.class);

    private static final short SILENCE = (short) 0;

    private static final int PLAY_BUF_SAMPRATE = 44100;
    private static final int PLAY_BUF_CHANNELS = 2;
    private static final int PLAY_BUF_BYTESPERSAMP = 2;

    private final int maxStreams;
    private final int streamType;
    private final Map<Integer, AwesomeSoundPool.Stream> streams;
    private final AwesomeSoundPool.Listener listener;
    private AudioTrack audioTrack;
    private boolean playing;

    AwesomeSoundPoolPlayThread(int maxStreams, int streamType, Map<Integer, AwesomeSoundPool.Stream> streams,
            AwesomeSoundPool.Listener listener) {
        this.maxStreams = maxStreams;
        this.streamType = streamType;
        this.streams = streams;
        this.listener = listener;
    }

    @Override
    public void run() {
        logger.d("play thread starting");

        int bufSize = AudioTrack.getMinBufferSize(
                PLAY_BUF_SAMPRATE,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Without a valid buffer size no track can be created. The thread exits, and streams added
        // afterwards are never heard.
        if (bufSize == AudioTrack.ERROR ||
                bufSize == AudioTrack.ERROR_BAD_VALUE) {
            logger.e("Failed to find AudioTrack buffer size; sounds disabled");
            return;
        }

        audioTrack = new AudioTrack(
                streamType,
                PLAY_BUF_SAMPRATE,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufSize,
                AudioTrack.MODE_STREAM);

        // One minimum-size buffer is written per pass. A write blocks in MODE_STREAM until the
        // track has room, which paces this loop to the playback rate.
        byte[] buf = new byte[bufSize];

        while (!isInterrupted()) {
            int mixedStreams = 0;
            synchronized (streams) {
                // Wait for at least one stream to be added
                if (streams.size() == 0) {
                    try {
                        streams.wait();
                    } catch (InterruptedException ignored) {
                        // The throw cleared the flag; set it again so the check below ends the loop.
                        interrupt();
                    }
                }

                if (isInterrupted()) {
                    break;
                }

                for (AwesomeSoundPool.Stream stream : streams.values()) {
                    if (stream.state != AwesomeSoundPool.Stream.State.PLAYING || stream.sound == null || stream.sound.samples == null) {
                        continue;
                    }

                    // This is a count of bytes, not frames. It is capped at one buffer, so a sound
                    // longer than the buffer plays across several passes.
                    int bytesToMix = stream.sound.samples.length - stream.curSample;
                    if (bytesToMix > bufSize) {
                        bytesToMix = bufSize;
                    }

                    logger.v("mixing " + bytesToMix + " bytes");

                    // This is the start of the last pass through the sound,
                    // so set the stop position to the head position at which it will end
                    // Will be used to determine when the stream has completed
                    if (stream.curSample == 0 &&
                            stream.loopsLeft == 0 &&
                            stream.finishedPosition == -1) {
                        // Head position is in frames. For example, a 176400-byte sound is 176400 /
                        // 4 = 44100 frames, so the stream ends one second after the current head.
                        stream.finishedPosition =
                                audioTrack.getPlaybackHeadPosition() +
                                        // *2 for short + *2 for stereo channels
                                        stream.sound.samples.length / (PLAY_BUF_BYTESPERSAMP * PLAY_BUF_CHANNELS);
                        logger.v("set finished position to " + stream.finishedPosition);
                    }

                    // Copy the first stream to out buffer
                    if (mixedStreams == 0) {
                        System.arraycopy(stream.sound.samples, stream.curSample, buf, 0, bytesToMix);
                        // Zeroing the tail lets the last short chunk of a sound be written as a
                        // full buffer followed by silence.
                        for (int i = bytesToMix; i < bufSize; i ++) {
                            buf[i] = SILENCE;
                        }
                    } else {
                        // Add each further stream's little-endian 16-bit samples, clipped to range.
                        for (int i = 0; i + 1 < bytesToMix; i += 2) {
                            int sum = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8))
                                    + (short) ((stream.sound.samples[stream.curSample + i] & 0xff) | (stream.sound.samples[stream.curSample + i + 1] << 8));
                            sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
                            buf[i] = (byte) sum;
                            buf[i + 1] = (byte) (sum >> 8);
                        }
                    }

                    logger.v("mixing " + bytesToMix + " samples from stream " + stream.streamId);

                    stream.curSample += bytesToMix;

                    // If we're at the end of the sound
                    if (stream.curSample == stream.sound.samples.length) {
                        // If it is not a loop sound and this is the last loop, mark it finished
                        if (stream.loopsLeft != -1 && --stream.loopsLeft < 0) {
                            // With loopsLeft at -1 the decrement never runs, so the sound repeats.
                            // With loop 1 there are two passes: 1 goes to 0 and restarts, then 0
                            // goes to -1 and finishes. FINISHED streams stay in the map until the
                            // periodic notification sees the head pass finishedPosition.
                            stream.state = AwesomeSoundPool.Stream.State.FINISHED;
                        } else {
                            // This sound isn't finished, because it was a loop sound
                            // or has more than 1 loop left
                            stream.curSample = 0;
                        }
                    }

                    mixedStreams++;
                }
            }

            if (mixedStreams > 0) {

                int bytesWritten = audioTrack.write(buf, 0, buf.length);
                logger.v("wrote " + bytesWritten + " bytes to audiotrack");

                // play() is called only after the first write, so the track starts with data
                // queued. Once the notification stops the track, playing is false and the next
                // write starts it again.
                if (!playing) {
                    logger.d("starting playback");
                    // If we have audio to mix, start playing
                    audioTrack.setPlaybackPositionUpdateListener(this);
                    // The period is one buffer in frames. For example, a 14112-byte buffer gives
                    // 14112 / 4 = 3528 frames, about 80 ms at 44.1 kHz.
                    audioTrack.setPositionNotificationPeriod(bufSize / (PLAY_BUF_BYTESPERSAMP * PLAY_BUF_CHANNELS));
                    audioTrack.play();
                    playing = true;
                }
            }
        }

        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }

        logger.d("play thread exiting");
    }

    @Override
    public void onMarkerReached(AudioTrack audioTrack) {
    }

    // Called periodically during playback so we can
    // remove finished streams from the streams map and
    // let the application know that they have completed
    @Override
    public void onPeriodicNotification(AudioTrack audioTrack) {
        // This callback may run on a different thread than the mixing loop, so map access below
        // holds the streams lock.
        logger.v("got periodic notification, playback head at " + this.audioTrack.getPlaybackHeadPosition());
        final List<Integer> doneStreams = new ArrayList<Integer>(streams.size());
        int actuallyPlayingStreams = 0;

        int playbackHeadPosition = this.audioTrack.getPlaybackHeadPosition();

        synchronized (streams) {
            for (Map.Entry<Integer, AwesomeSoundPool.Stream> entry : streams.entrySet()) {
                AwesomeSoundPool.Stream stream = entry.getValue();
                switch (stream.state) {
                    case PLAYING:
                        actuallyPlayingStreams++;
                        break;
                    case FINISHED:
                        // A finished stream still counts as playing until the head reaches the end
                        // of its last pass, so the track is not stopped while that tail is still
                        // buffered.
                        if (stream.finishedPosition <= playbackHeadPosition) {
                            doneStreams.add(stream.streamId);
                        } else {
                            actuallyPlayingStreams++;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Delete the finished streams
            for (final int id : doneStreams) {
                streams.remove(id);
            }

            // If there are no streams "playing" (actually playing or waiting to finish) stop playing
            if (actuallyPlayingStreams == 0) {
                // Paused streams are not counted, so the track also stops when every remaining
                // stream is paused.
                this.audioTrack.stop();
                playing = false;
            }
        }

        // Outside the lock, inform the user that streams have completed
        if (listener != null) {
            // This keeps listener code from holding up the mixing loop, which needs the same lock.
            for (final int id : doneStreams) {
                listener.onPlayComplete(id);
            }
        }
    }

    @Override
    protected void finalize() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
}
