/*
 * Shows one PageLink title in the keyword search results with a mark icon, but no favicon or
 * detail text. The row listener sits on the whole item view, not only the inner row layout. bind
 * attaches a mark listener and sets the icon from the database's mark state for the item's full
 * URL, and toggleMark flips that state for items without caching.
 */
package net.r401.mediawiki.browser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.activity.DatabaseProvider;
import net.r401.mediawiki.browser.activity.ItemCallback;
import net.r401.mediawiki.browser.data.PageLink;

public class KeywordSearchHolder extends RecyclerView.ViewHolder {
    private DatabaseProvider activity;
    ItemCallback callback;
    PageLink item;

    private TextView titleView;
    private ImageView markView;
    private LinearLayout rowLayout;

    public KeywordSearchHolder( View itemView, Context context ) {
        super( itemView );
        // Throws ClassCastException unless the context implements DatabaseProvider and
        // ItemCallback.
        this.activity = ( DatabaseProvider ) context;
        this.callback = ( ItemCallback ) context;

        this.titleView = ( TextView ) itemView.findViewById( R.id.item_title );
        this.markView = ( ImageView ) itemView.findViewById( R.id.item_mark );
        this.rowLayout = ( LinearLayout ) itemView.findViewById( R.id.item_list_linear );

        itemView.setOnClickListener( new KeywordSearchRowClickListener(this) );
    }

    public void bind( PageLink item ) {
        this.item = item;
        // Cache-enabled results show the source title and hide the mark. Other results show the
        // title with a visible mark.
        if ( this.item.flags.getCacheEnabled() ) {
            this.titleView.setText( item.getSourceTitle() );
            this.markView.setVisibility( View.INVISIBLE );
        } else {
            this.titleView.setText( item.getTitle() );
            this.markView.setVisibility( View.VISIBLE );
        }

        // Checked against the database on every bind, keyed by the item's full URL.
        if ( isMarked( this.item ) ) {
            this.markView.setImageResource( R.drawable.ic_grade_blue_48dp );
        } else {
            this.markView.setImageResource( R.drawable.ic_grade_grey600_48dp );
        }
        if ( this.markView != null ) {
            this.markView.setOnClickListener(new KeywordSearchMarkClickListener( this ) );
        }
    }

    public Boolean isMarked( PageLink item ) {
        return this.activity.getDatabase().isMarked( item.getFullUrl() );
    }

    /**
     * Cache-enabled items are ignored. An existing mark is removed by URL, and a new one is
     * created by saving the whole item, with the icon updated first.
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
