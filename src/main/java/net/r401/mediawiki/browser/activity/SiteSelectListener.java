package net.r401.mediawiki.browser.activity;

import net.r401.mediawiki.browser.data.PageLink;

/**
 * Interface to pass control operation to top level (activity).
 */
public interface SiteSelectListener {
    /**
     * An in-site link chosen in the article view is passed up as a new PageLink.
     */
    public void onSiteSelected(PageLink site);
}
