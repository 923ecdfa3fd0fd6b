/*
 * Passes a tap on an archive row's delete button to ArchiveHolder.delete with the item the holder
 * last bound.
 */
package net.r401.mediawiki.browser.adapter;

import android.view.View;

class ArchiveDeleteClickListener implements View.OnClickListener {
    final ArchiveHolder holder;

    ArchiveDeleteClickListener( ArchiveHolder holder ) {
        this.holder = holder;
    }

    @Override
    public void onClick( View view ) {
                holder.delete( holder.item );
    }
}
