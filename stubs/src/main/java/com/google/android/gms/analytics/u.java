/*
 * Stand-in for the Google Analytics tracker, under its shortened name. Analytics is a service
 * that is not rebuilt here: this tracker keeps the screen name and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Map;

public class u {
    private String screenName;

    public u(Context context) {
    }

    /** Sets the screen name of the hits that follow. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Would send a hit; nothing is sent. */
    public void a(Map<String, String> hit) {
    }
}
