/*
 * Sends a tap on an archive row to the callback with code 2005 when the item has caching enabled
 * and 2019 otherwise, just as the favicon listener does.
 */
package net.r401.mediawiki.browser.adapter;

import android.view.View;

class ArchiveRowClickListener implements View.OnClickListener {
    final ArchiveHolder holder;

    ArchiveRowClickListener( ArchiveHolder holder ) {
        this.holder = holder;
    }

    @Override
    public void onClick( View view ) {
        if ( holder.item.flags.getCacheEnabled() ) {
            holder.callback.onItemSelected( 2005, holder.item );
        } else {
            holder.callback.onItemSelected( 2019, holder.item );
        }
    }
}
