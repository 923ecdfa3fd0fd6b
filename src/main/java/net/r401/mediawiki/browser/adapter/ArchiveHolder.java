/*
 * Shows one PageLink in the archive list and turns taps into ItemCallback events. The constructor
 * looks up the row views once and attaches row and favicon listeners that read the holder's
 * current item, so bind must run before any tap arrives. bind swaps in the new item, picks a
 * favicon and chooses one of two layouts from the item's cache flag. The hosting context is cast
 * to both DatabaseProvider and ItemCallback, so it must implement both.
 */
package net.r401.mediawiki.browser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import net.r401.android.common.Util;
import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.activity.DatabaseProvider;
import net.r401.mediawiki.browser.activity.ItemCallback;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.database.ImageCache;

public class ArchiveHolder extends RecyclerView.ViewHolder {
    private Context context;
    private DatabaseProvider activity;
    /**
     * Package-visible so the click listeners in this package can report the current item. item is
     * replaced on every bind, so a recycled holder reports the row it now shows.
     */
    ItemCallback callback;
    PageLink item;

    private TextView titleView;
    private TextView textView;
    private ImageView faviconView;
    private ImageView deleteButton;
    private LinearLayout rowLayout;

    public ArchiveHolder( View itemView, Context context ) {
        super( itemView );
        this.context = context;
        // Each cast throws ClassCastException at construction if the context does not implement
        // that interface.
        this.activity = ( DatabaseProvider ) this.context;
        this.callback = ( ItemCallback ) this.context;

        this.titleView = ( TextView ) itemView.findViewById( R.id.item_title );
        this.textView = ( TextView ) itemView.findViewById( R.id.item_text );
        this.faviconView = ( ImageView ) itemView.findViewById( R.id.favicon );
        this.deleteButton = ( ImageView ) itemView.findViewById( R.id.item_delete );
        this.rowLayout = ( LinearLayout ) itemView.findViewById( R.id.item_list_linear );

        if (this.rowLayout != null) {
            this.rowLayout.setOnClickListener( new ArchiveRowClickListener( this ) );
        }
        if (this.faviconView != null) {
            this.faviconView.setOnClickListener( new ArchiveFaviconClickListener( this ) );
        }
    }

    public void bind( PageLink item ) {
        this.item = item;

        // The favicon is looked up by the site's icon name inside the app's image directory. A
        // missing file, or a bitmap that fails to load, falls back to the ic_language drawable.
        File imageDirFile = new File( Util.getImageDir( context ) + "/" + item.site.getIconName() );
        if ( imageDirFile.exists() ) {
            if ( ImageCache.loadBitmap( context, imageDirFile ) != null ) {
                this.faviconView.setImageBitmap( ImageCache.loadBitmap( context, imageDirFile ) );
            } else {
                this.faviconView.setImageResource( R.drawable.ic_language_grey600_48dp );
            }
        } else {
            this.faviconView.setImageResource( R.drawable.ic_language_grey600_48dp );
        }

        // Cache-enabled items show their source title, with the text line hidden and the delete
        // button taken out of the layout. Other items show the title, a locale-formatted date from
        // the timestamp with the site name on a second line, and a visible delete button.
        if ( this.item.flags.getCacheEnabled() ) {
            this.titleView.setText( item.getSourceTitle() );
            this.textView.setVisibility( View.INVISIBLE );
            this.deleteButton.setVisibility( View.GONE );
        } else {
            this.titleView.setText( item.getTitle() );
            this.textView.setVisibility( View.VISIBLE );
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( context );
            this.textView.setText( dateFormat.format( item.getTimestamp() ) + "\n" + item.site.getName() );
            this.deleteButton.setVisibility( View.VISIBLE );
        }
        if (this.deleteButton != null) {
            this.deleteButton.setOnClickListener( new ArchiveDeleteClickListener( this ) );
        }
    }

    /**
     * Only items without caching can be deleted. For those, code 2020 goes to the callback with
     * the holder's bound item, which is the same item when the delete listener calls this.
     */
    public void delete( PageLink item ) {
        if ( ! item.flags.getCacheEnabled() ) {
            callback.onItemSelected( 2020, this.item );
        }
    }
}
