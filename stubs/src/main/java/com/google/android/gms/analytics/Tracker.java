/*
 * Stand-in for the Google Analytics tracker. Analytics is a service that is not rebuilt here:
 * this tracker keeps the screen name and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Map;

public class Tracker {
    /**
     * Kept but never added to hits, unlike the real tracker.
     */
    private String screenName;

    public Tracker(Context context) {
    }

    /** Sets the screen name of the hits that follow. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Would send a hit; nothing is sent. */
    public void send(Map<String, String> hit) {
    }
}
