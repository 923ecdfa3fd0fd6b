/*
 * Callback receiving an action code together with a selected PageLink.
 */
package net.r401.mediawiki.browser.activity;

import net.r401.mediawiki.browser.data.PageLink;

public interface ItemCallback {
    void onItemSelected(int action, PageLink pageLink);
}
