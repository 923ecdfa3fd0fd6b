package net.r401.android.common;

import android.util.Log;

/**
 * Writes the app's messages to the Android log.
 */
public class AppLog {
    private static final String TAG = "AppLog";

    /**
     * Debug level; both log() forms write at info level instead.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * For callers without a tag of their own; everything goes under the fixed tag.
     */
    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
