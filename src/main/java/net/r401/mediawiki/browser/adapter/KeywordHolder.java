/*
 * Shows one PageLink in the keyword list and lets the user open it or toggle its mark. The
 * constructor wires row and favicon taps to listeners that read the holder's item field. bind
 * replaces that item, sets the favicon, title and detail text, and attaches a mark listener. Mark
 * state lives in the database reached through the DatabaseProvider context, keyed by the item's
 * full URL, and toggleMark updates the icon and the database together.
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

public class KeywordHolder extends RecyclerView.ViewHolder {
    private Context context;
    private DatabaseProvider activity;
    ItemCallback callback;
    PageLink item;

    private TextView titleView;
    private TextView textView;
    private ImageView markView;
    private ImageView faviconView;
    private LinearLayout rowLayout;

    public KeywordHolder( View itemView, Context context ) {
        super( itemView );
        this.context = context;
        // Construction fails with ClassCastException unless the context implements both
        // DatabaseProvider and ItemCallback.
        this.activity = ( DatabaseProvider ) this.context;
        this.callback = ( ItemCallback ) this.context;

        this.titleView = ( TextView ) itemView.findViewById( R.id.item_title );
        this.textView = ( TextView ) itemView.findViewById( R.id.item_text );
        this.markView = ( ImageView ) itemView.findViewById( R.id.item_mark );
        this.faviconView = ( ImageView ) itemView.findViewById( R.id.favicon );
        this.rowLayout = ( LinearLayout ) itemView.findViewById( R.id.item_list_linear );

        // item_keyword must contain item_list_linear and favicon, since both are used here without
        // a null check.
        this.rowLayout.setOnClickListener( new KeywordRowClickListener(this) );
        this.faviconView.setOnClickListener( new KeywordFaviconClickListener( this ) );
    }

    public void bind( PageLink item ) {
        this.item = item;

        // A missing or unloadable favicon file falls back to the ic_language drawable.
        File imageDirFile = new File( Util.getImageDir( this.context ) + "/" + item.site.getIconName() );
        if ( imageDirFile.exists() ) {
            if ( ImageCache.loadBitmap( context, imageDirFile ) != null ) {
                this.faviconView.setImageBitmap( ImageCache.loadBitmap( context, imageDirFile ) );
            } else {
                this.faviconView.setImageResource( R.drawable.ic_language_grey600_48dp );
            }
        } else {
            this.faviconView.setImageResource( R.drawable.ic_language_grey600_48dp );
        }

        // Cache-enabled entries show only the source title, with the mark and detail text hidden.
        // Other entries show the title, the mark, and a locale-formatted date followed on a new
        // line by the full URL.
        if ( this.item.flags.getCacheEnabled() ) {
            this.titleView.setText( item.getSourceTitle() );
            this.markView.setVisibility( View.INVISIBLE );
            this.textView.setVisibility( View.INVISIBLE );
        } else {
            this.titleView.setText( item.getTitle() );
            this.markView.setVisibility( View.VISIBLE );
            this.textView.setVisibility( View.VISIBLE );
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( this.context );
            this.textView.setText( dateFormat.format( item.getTimestamp() ) + "\n" + item.getFullUrl() );
        }

        // The database is queried on every bind, so a rebound row picks up mark changes made
        // elsewhere. The blue icon means marked and the grey600 icon means not marked.
        if ( isMarked( item ) ) {
            this.markView.setImageResource( R.drawable.ic_grade_blue_48dp );
        } else {
            this.markView.setImageResource( R.drawable.ic_grade_grey600_48dp );
        }
        if ( this.markView != null ) {
            this.markView.setOnClickListener(new KeywordMarkClickListener( this ) );
        }
    }

    /**
     * Answers from the database by the item's full URL, so two items that share a URL also share
     * their mark state.
     */
    public Boolean isMarked( PageLink item ) {
        return this.activity.getDatabase().isMarked( item.getFullUrl() );
    }

    /**
     * Does nothing for cache-enabled items, whose mark icon is hidden. Otherwise unmarking removes
     * the URL and marking saves the whole item. The icon changes first, so the row updates without
     * a rebind.
     */
    public void toggleMark( PageLink item ) {
        if ( ! item.flags.getCacheEnabled() ) {
            if ( this.isMarked( item ) ) {
                this.markView.setImageResource( R.drawable.ic_grade_grey600_48dp );
                this.activity.getDatabase().unmarkUrl( item.getFullUrl() );
            } else {
                this.markView.setImageResource( R.drawable.ic_grade_blue_48dp );
                this.activity.getDatabase().saveItem( item );
            }
        }
    }
}
