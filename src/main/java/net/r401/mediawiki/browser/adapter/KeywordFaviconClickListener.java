package net.r401.mediawiki.browser.adapter;

import android.view.View;

/**
 * Routes the same way as the row listener, so favicon taps match row taps.
 */
class KeywordFaviconClickListener implements View.OnClickListener {
    final KeywordHolder holder;

    KeywordFaviconClickListener( KeywordHolder holder ) {
        this.holder = holder;
    }

    @Override
    public void onClick( View view ) {
        if ( holder.item.flags.getCacheEnabled() && holder.item.site.getBaseUrl().equals( "db://mark" ) ) {
            holder.callback.onItemSelected( 2007, holder.item );
        } else if ( holder.item.flags.getCacheEnabled() && holder.item.site.getBaseUrl().equals( "db://history" ) ) {
            holder.callback.onItemSelected( 2006, holder.item );
        } else {
            holder.callback.onItemSelected( 2019, holder.item );
        }
    }
}
