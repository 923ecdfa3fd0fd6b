/*
 * Handles a favicon tap the same way as a row tap: items with caching enabled send code 2005 to
 * the callback, and all others send 2019.
 */
package net.r401.mediawiki.browser.adapter;

import android.view.View;

class ArchiveFaviconClickListener implements View.OnClickListener {
    final ArchiveHolder holder;

    ArchiveFaviconClickListener( ArchiveHolder holder ) {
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
