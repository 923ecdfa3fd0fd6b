/*
 * Reports a tap on a site row to the callback with code 2013 and the holder's current item, the
 * same as a favicon tap.
 */
package net.r401.mediawiki.browser.adapter;

import android.view.View;

class SiteRowClickListener implements View.OnClickListener {
    final SiteHolder holder;

    SiteRowClickListener( SiteHolder holder ) {
        this.holder = holder;
    }

    @Override
    public void onClick( View view ) {
        holder.callback.onItemSelected( 2013, holder.item );
    }
}
