/*
 * Toggles the mark of the search row's current item when its mark icon is tapped.
 */
package net.r401.mediawiki.browser.adapter;

import android.view.View;

class KeywordSearchMarkClickListener implements View.OnClickListener {
    final KeywordSearchHolder holder;

    KeywordSearchMarkClickListener( KeywordSearchHolder holder ) {
        this.holder = holder;
    }

    @Override
    public void onClick( View view ) {
        holder.toggleMark( holder.item );
    }
}
