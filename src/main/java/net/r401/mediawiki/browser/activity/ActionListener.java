package net.r401.mediawiki.browser.activity;

/**
 * Callback carrying an action code and a list position.
 */
public interface ActionListener {
    void onAction(int action, int position);
}
