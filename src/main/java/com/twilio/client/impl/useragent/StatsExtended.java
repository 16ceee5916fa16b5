/*
 * Snapshots a Call.Stats sample along with the time it was wrapped, and renders it as nested JSON
 * for Metric's "quality" array. The copying constructor copies the counters and then stamps the
 * time. toJson wraps toJSonHelper, logging any failure and returning null. Packet and byte
 * counters go into nested "packets" and "bytes" objects and audio levels into "audio", while
 * jitter and rtt stay at the top level.
 */
package com.twilio.client.impl.useragent;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends {@link Call.Stats} with a timestamp used in the metrics.
 */
public class StatsExtended extends Call.Stats {

    private long timestamp;

    public StatsExtended(Call.Stats stat) {
        this.populateFields(stat);
        // Integer division truncates to whole seconds, e.g. 1700000123456 ms becomes 1700000123.
        // The time is when this wrapper is built, not when the source sample was measured.
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    /**
     * Copies the nine fields by hand, so a field added to Call.Stats keeps its default here unless
     * it is also copied.
     */
    private void populateFields(Call.Stats stat) {
        this.packetsReceived = stat.packetsReceived;
        this.packetsLost = stat.packetsLost;
        this.bytesSent = stat.bytesSent;
        this.bytesReceived = stat.bytesReceived;
        this.packetsSent = stat.packetsSent;
        this.jitter = stat.jitter;
        this.rtt = stat.rtt;
        this.audioInputLevel = stat.audioInputLevel;
        this.audioOutputLevel = stat.audioOutputLevel;
    }

    /**
     * Leaves timestamp at 0 and every stats field at its default.
     */
    public StatsExtended() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = this.toJSonHelper();
        } catch (Exception e) {
            // Logs through android.util.Log, tagged with the runtime class's simple name.
            Log.e(this.getClass().getSimpleName(), e.toString());
        }

        return json;
    }

    @Override
    public String toString() {
        return "StatExtended [timestamp=" + timestamp + ", packetsReceived="
                + packetsReceived + ", packetsLost=" + packetsLost
                + ", packetsSent=" + packetsSent + ", bytesReceived="
                + bytesReceived + ", bytesSent=" + bytesSent + ", jitter="
                + jitter + ", rtt=" + rtt + ", audioInputLevel="
                + audioInputLevel + ", audioOutputLevel=" + audioOutputLevel
                + "]";
    }

    /**
     * Public and throwing, unlike toJson. The repeated "recvtot" and "senttot" keys live in
     * separate nested objects, so they do not overwrite each other.
     */
    public JSONObject toJSonHelper() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", this.getTimestamp());

        JSONObject packetsJson = new JSONObject();
        packetsJson.put("recvlost", this.getPacketsLost());
        packetsJson.put("recvtot", this.getPacketsReceived());
        packetsJson.put("senttot", this.getPacketsSent());
        json.put("packets", packetsJson);

        JSONObject bytesJson = new JSONObject();
        bytesJson.put("recvtot", this.getBytesReceived());
        bytesJson.put("senttot", this.getBytesSent());
        json.put("bytes", bytesJson);
        json.put("jitter", this.getJitter());
        json.put("rtt", this.getRtt());

        JSONObject audioJson = new JSONObject();

        audioJson.put("inlvl", this.getAudioInputLevel());
        audioJson.put("outlvl", this.getAudioOutputLevel());
        json.put("audio", audioJson);

        return json;
    }
}
