package net.r401.android.common;

import android.content.Context;

import java.util.EnumMap;

import com.google.android.gms.analytics.u;

/**
 * Keeps one analytics tracker per id for the application.
 */
public class TrackerManager {
    private final Context context;
    private final EnumMap<TrackerId, u> trackers = new EnumMap<>(TrackerId.class);

    public TrackerManager(Context context) {
        this.context = context;
    }

    public synchronized u getTracker(TrackerId id) {
        if (!trackers.containsKey(id)) {
            trackers.put(id, new u(context));
        }
        return trackers.get(id);
    }
}
