/*
 * Gives fragments the host Activity, which they cast to their listener interfaces.
 */
package net.r401.mediawiki.browser.activity;

import android.app.Activity;

public interface ActivityProvider {
    Activity getHostActivity();
}
