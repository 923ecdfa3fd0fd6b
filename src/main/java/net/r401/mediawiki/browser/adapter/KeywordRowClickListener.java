package net.r401.mediawiki.browser.adapter;

import android.view.View;

class KeywordRowClickListener implements View.OnClickListener {
    final KeywordHolder holder;

    KeywordRowClickListener( KeywordHolder holder ) {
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
