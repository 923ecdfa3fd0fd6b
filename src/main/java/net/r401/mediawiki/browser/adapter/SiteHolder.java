/*
 * Shows one site entry, held as a PageLink, with its name, base URL, favicon and a checkbox for
 * showing it in the drawer. Row and favicon taps both report code 2013 through the callback. The
 * checkbox listener writes the flag change through the DatabaseProvider, and it reads the
 * package-visible activity, callback, item and checkBox fields.
 */
package net.r401.mediawiki.browser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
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

public class SiteHolder extends RecyclerView.ViewHolder {
    private Context context;
    DatabaseProvider activity;
    ItemCallback callback;
    PageLink item;

    private TextView titleView;
    private TextView textView;
    CheckBox checkBox;
    private ImageView faviconView;
    private LinearLayout rowLayout;

    public SiteHolder( View itemView, Context context ) {
        super( itemView );
        this.context = context;
        // Both casts throw ClassCastException at construction unless the context implements
        // DatabaseProvider and ItemCallback.
        this.activity = ( DatabaseProvider ) this.context;
        this.callback = ( ItemCallback) this.context;

        this.titleView = ( TextView ) itemView.findViewById( R.id.item_title );
        this.textView = ( TextView ) itemView.findViewById( R.id.item_text );
        this.checkBox = ( CheckBox ) itemView.findViewById( R.id.item_site_checkbox );
        this.faviconView = ( ImageView ) itemView.findViewById( R.id.favicon );
        this.rowLayout = ( LinearLayout ) itemView.findViewById( R.id.item_list_linear );

        if (this.rowLayout != null) {
            this.rowLayout.setOnClickListener( new SiteRowClickListener( this ) );
        }
        if (this.faviconView != null) {
            this.faviconView.setOnClickListener( new SiteFaviconClickListener( this ) );
        }
    }

    public void bind( PageLink item ) {
        this.item = item;
        this.titleView.setText( item.site.getName() );
        this.textView.setText( item.site.getBaseUrl() );
        // setChecked does not fire an OnClickListener, so restoring the saved flag here never
        // writes to the database.
        this.checkBox.setChecked( this.item.flags.getDrawerEnabled() );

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
        this.checkBox.setOnClickListener(new SiteCheckBoxClickListener( this ) );
    }
}
