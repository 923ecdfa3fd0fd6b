/*
 * Hands out analytics trackers by id, creating each on its first request and returning that same
 * instance on every later request for the id.
 */
package net.r401.android.common;

import android.content.Context;

import java.util.EnumMap;

import com.google.android.gms.analytics.Tracker;

/**
 * Keeps one analytics tracker per id for the application.
 */
public class TrackerManager {
    private final Context context;
    private final EnumMap<TrackerId, Tracker> trackers = new EnumMap<>(TrackerId.class);

    public TrackerManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads asking for a new id at once still share one tracker instead
     * of each creating its own.
     */
    public synchronized Tracker getTracker(TrackerId id) {
        if (!trackers.containsKey(id)) {
            trackers.put(id, new Tracker(context));
        }
        return trackers.get(id);
    }
}
