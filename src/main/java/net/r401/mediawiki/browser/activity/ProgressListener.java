package net.r401.mediawiki.browser.activity;

/**
 * Receives the font panel's events: a type code and a font size.
 */
public interface ProgressListener {
    void onProgress(int type, double value);
}
