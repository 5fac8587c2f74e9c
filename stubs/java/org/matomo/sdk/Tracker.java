/*
 * Stand-in for the Matomo Android tracker (not served by the registry). An analytics service is not
 * rebuilt: the tracker keeps the events it is given in memory and sends nothing.
 */
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private final String apiUrl;
    private final int siteId;
    private final List<TrackMe> events = new ArrayList<>();

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public synchronized void track(TrackMe trackMe) {
        trackMe.set("idsite", String.valueOf(siteId));
        events.add(trackMe);
    }

    public synchronized List<TrackMe> getEvents() {
        return new ArrayList<>(events);
    }

    public String getApiUrl() {
        return apiUrl;
    }
}
