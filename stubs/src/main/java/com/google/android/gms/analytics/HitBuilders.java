/*
 * Stand-in for the Google Analytics hit builders: the screen-view hit builder.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        /** Builds the hit's parameters. */
        public Map<String, String> build() {
            // Always empty, unlike the real map.
            return new HashMap<>();
        }
    }
}
