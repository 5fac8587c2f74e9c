/* Stand-in for the Matomo Android tracker (not served by the registry): the event builders the app uses. */
package org.matomo.sdk.extra;

import org.matomo.sdk.QueryParams;
import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;

public class TrackHelper {
    private final TrackMe base;

    private TrackHelper(TrackMe base) {
        this.base = base;
    }

    public static TrackHelper track(TrackMe base) {
        return new TrackHelper(base);
    }

    public Screen screen(String path) {
        return new Screen(base.set(QueryParams.URL_PATH, path));
    }

    public Download download() {
        return new Download(base);
    }

    public static class Screen {
        private final TrackMe trackMe;

        Screen(TrackMe trackMe) {
            this.trackMe = trackMe;
        }

        public Screen title(String title) {
            trackMe.set(QueryParams.ACTION_NAME, title);
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track(trackMe);
        }
    }

    public static class Download {
        private final TrackMe trackMe;

        Download(TrackMe trackMe) {
            this.trackMe = trackMe;
        }

        public Download identifier(DownloadTracker.Extra extra) {
            trackMe.set("download", extra.buildExtraIdentifier());
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track(trackMe);
        }
    }
}
