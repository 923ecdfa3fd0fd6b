/*
 * Sends code 2013 with the holder's current site item when the favicon is tapped, the same as a
 * row tap.
 */
package net.r401.mediawiki.browser.adapter;

import android.view.View;

class SiteFaviconClickListener implements View.OnClickListener {
    final SiteHolder holder;

    SiteFaviconClickListener( SiteHolder holder ) {
        this.holder = holder;
    }

    @Override
    public void onClick( View view ) {
        holder.callback.onItemSelected( 2013, holder.item );
    }
}
