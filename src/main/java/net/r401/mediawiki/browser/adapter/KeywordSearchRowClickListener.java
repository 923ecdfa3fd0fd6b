/*
 * Sends code 2009 to the callback for a tapped search result with caching enabled and 2019 for any
 * other result, along with the holder's current item.
 */
package net.r401.mediawiki.browser.adapter;

import android.view.View;

class KeywordSearchRowClickListener implements View.OnClickListener {
    final KeywordSearchHolder holder;

    KeywordSearchRowClickListener( KeywordSearchHolder holder ) {
        this.holder = holder;
    }

    @Override
    public void onClick( View view ) {
        if ( holder.item.flags.getCacheEnabled() ) {
            holder.callback.onItemSelected( 2009, holder.item );
        } else {
            holder.callback.onItemSelected( 2019, holder.item );
        }
    }
}
