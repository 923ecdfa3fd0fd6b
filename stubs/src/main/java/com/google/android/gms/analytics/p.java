/*
 * Stand-in for the Google Analytics screen-view hit builder, under its shortened name.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class p {
    /** Builds the hit's parameters. */
    public Map<String, String> a() {
        return new HashMap<>();
    }
}
