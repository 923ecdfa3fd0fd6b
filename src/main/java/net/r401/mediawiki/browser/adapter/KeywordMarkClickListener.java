/*
 * Toggles the mark of the keyword row's current item when its mark icon is tapped.
 */
package net.r401.mediawiki.browser.adapter;

import android.view.View;

class KeywordMarkClickListener implements View.OnClickListener {
    final KeywordHolder holder;

    KeywordMarkClickListener( KeywordHolder holder ) {
        this.holder = holder;
    }

    @Override
    public void onClick( View view ) {
        holder.toggleMark( holder.item );
    }
}
