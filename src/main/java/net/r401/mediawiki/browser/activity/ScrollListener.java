package net.r401.mediawiki.browser.activity;

/**
 * Receives a new scroll position and the step from the previous one.
 */
public interface ScrollListener {
    public void onScrolled(int currentY, int dy);
}
