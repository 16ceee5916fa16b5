// Stand-in for Google Analytics v3's MapBuilder: builds the parameter map of an event hit, under
// the v3 parameter names (&t, &ec, &ea, &el, &ev); a null label or value is left out.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> params = new HashMap<>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "event").put("&ec", category).put("&ea", action).put("&el", label)
                .put("&ev", value == null ? null : value.toString());
        return builder;
    }

    private MapBuilder put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
