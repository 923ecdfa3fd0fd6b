/*
 * Names the analytics trackers that TrackerManager keeps, one per constant.
 */
package net.r401.android.common;

public enum TrackerId {
    APP_TRACKER
}
