/*
 * Stores a site's drawer visibility when its checkbox is tapped. The checkbox's new checked state
 * becomes the item's drawer flag, the site is saved through the database, and code 2016 is sent
 * with a null item, so no particular site is reported.
 */
package net.r401.mediawiki.browser.adapter;

import android.view.View;

class SiteCheckBoxClickListener implements View.OnClickListener {
    final SiteHolder holder;

    SiteCheckBoxClickListener( SiteHolder holder ) {
        this.holder = holder;
    }

    @Override
    public void onClick( View view ) {
        holder.checkBox.setChecked( holder.checkBox.isChecked() );
        if ( holder.checkBox.isChecked() ) {
            holder.item.flags.setDrawerEnabled( true );
            holder.activity.getDatabase().saveSite( holder.item );
            holder.callback.onItemSelected( 2016, null );
        } else {
            holder.item.flags.setDrawerEnabled( false );
            holder.activity.getDatabase().saveSite( holder.item );
            holder.callback.onItemSelected( 2016, null );
        }
    }
}
