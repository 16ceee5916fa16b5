/*
 * Builds a JSON call-quality report from a call's identifiers, the account SID held in the
 * device's capabilities, platform and SDK details, and a list of per-sample statistics. The
 * constructor only stores its inputs. toJson delegates to toJsonHelper, and any exception there is
 * logged and turned into a null result instead of being thrown. Each StatsExtended in the list is
 * serialized by its own toJson into the "quality" array, in list order.
 */
package com.twilio.client.impl.useragent;

import android.os.Build;

import com.twilio.client.Device;
import com.twilio.client.Twilio;
import com.twilio.client.impl.logging.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metric for call quality evaluation. This class holds: 1- Device information
 * 2- Call information (Call Sid, direction)
 */
public class Metric {

    /**
     * Incoming/Outgoing direction of a {@link Call}
     */
    public enum Direction {
        INBOUND, OUTBOUND;
    }

    private Logger logger = Logger.getLogger(Metric.class);
    private List<StatsExtended> statsList;
    private Device device;
    private String callSid;
    private long startTime;
    private Direction direction;
    private String media_server_addr;

    private static final String PLATFORM = "ANDROID";

    public Metric(List<StatsExtended> statsList, Device device, String callSid,
            boolean incoming, long startTime, String media_server_addr) {
        this.statsList = statsList;
        this.device = device;
        // The boolean picks the direction: true gives INBOUND and false gives OUTBOUND.
        this.direction = incoming ? Direction.INBOUND : Direction.OUTBOUND;
        this.startTime = startTime;
        this.callSid = callSid;
        this.media_server_addr = media_server_addr;
    }

    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = this.toJsonHelper();
        } catch (Exception e) {
            logger.e(e.toString());
        }
        return json;
    }

    private JSONObject toJsonHelper() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("callsid", this.callSid);

        // The capability value is cast to String, so a non-String value under ACCOUNT_SID throws
        // ClassCastException and toJson returns null.
        json.put("accountsid", (String) this.device.getCapabilities().get(Device.Capability.ACCOUNT_SID));

        json.put("direction", this.direction);
        json.put("platform", PLATFORM);
        // Joins the device name with the numeric SDK level, e.g. "<name> - Android Version: 30".
        json.put("platformversion", AndroidDevices.getDeviceName()
            + " - Android Version: " + Build.VERSION.SDK_INT);
        json.put("sdkversion", Twilio.getVersion());
        json.put("starttime", this.startTime);
        json.put("media_server_addr", this.media_server_addr);

        JSONArray qualityJson = new JSONArray();
        for (StatsExtended stat : this.statsList) {
            qualityJson.put(stat.toJson());
        }
        json.put("quality", qualityJson);

        return json;
    }
}
