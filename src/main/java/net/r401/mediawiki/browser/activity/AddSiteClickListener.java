package net.r401.mediawiki.browser.activity;

import android.view.View;

import net.r401.mediawiki.browser.data.PageLink;

/**
 * Add site button. Create an empty PageLink object, then pass this object to callback handler.
 */
class AddSiteClickListener implements View.OnClickListener {
    final SiteListFragment owner;
    AddSiteClickListener(SiteListFragment owner) { this.owner = owner; }
    @Override
    public void onClick(View view) {
        PageLink s = new PageLink();
        // 2012 is the code the host receives for adding a site, with a blank PageLink.
        owner.siteListener.onItemSelected(2012, s);
    }
}
