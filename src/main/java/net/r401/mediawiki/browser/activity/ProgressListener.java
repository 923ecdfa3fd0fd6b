package net.r401.mediawiki.browser.activity;

/**
 * Callback for progress reported per position as a percentage.
 */
public interface ProgressListener {
    void onProgress(int position, double percentage);
}
