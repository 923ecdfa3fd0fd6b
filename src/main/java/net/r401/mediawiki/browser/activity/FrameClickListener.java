package net.r401.mediawiki.browser.activity;

import android.view.View;

/**
 * Click listener for the frame. Does nothing.
 */
class FrameClickListener implements View.OnClickListener {
    /**
     * This listener consumes clicks on the frame so they do not reach the views underneath.
     */
    final SiteEditFragment owner;
    FrameClickListener(SiteEditFragment owner) { this.owner = owner; }
    @Override public void onClick(View view) {}
}
