/* Stand-in for the Matomo Android tracker (not served by the registry): one tracking event's parameters. */
package org.matomo.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackMe {
    private final Map<String, String> values = new LinkedHashMap<>();

    public TrackMe set(QueryParams key, String value) {
        values.put(key.toString(), value);
        return this;
    }

    public TrackMe set(String key, String value) {
        values.put(key, value);
        return this;
    }

    public String get(QueryParams key) {
        return values.get(key.toString());
    }

    public Map<String, String> toMap() {
        return values;
    }
}
