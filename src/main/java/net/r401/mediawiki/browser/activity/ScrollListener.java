package net.r401.mediawiki.browser.activity;

/**
 * Receives a new scroll position and a direction value.
 */
public interface ScrollListener {
    public void onScrolled(int newScroll, int direction);
}
