package net.r401.mediawiki.browser.activity;

/**
 * Shows a message dialog: a title and a message, both string resources.
 */
public interface ActionListener {
    void onAction(int titleResource, int messageResource);
}
