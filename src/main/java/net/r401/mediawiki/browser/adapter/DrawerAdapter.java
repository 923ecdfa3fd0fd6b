package net.r401.mediawiki.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.r401.android.common.Util;
import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.database.ImageCache;

public class DrawerAdapter extends ArrayAdapter<PageLink> implements View.OnClickListener {
    private final static String TAG = DrawerAdapter.class.getSimpleName();
    private Context context;

    private LayoutInflater inflater;

    public DrawerAdapter( Context context, List items ) {
        // Passes 0 as the resource because getView inflates item_drawer itself instead of using
        // ArrayAdapter's default view creation.
        super( context, 0, items );
        this.context = context;
        inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        final PageLink item = getItem( position );
        // For a null item the view passed in is returned unchanged.
        if (item != null) {
            convertView = inflater.inflate( R.layout.item_drawer, null );
            TextView itemTitle = ( TextView ) convertView.findViewById( R.id.item_drawer_title );
            itemTitle.setText( item.site.getName() );
            ImageView itemFavicon = ( ImageView ) convertView.findViewById( R.id.favicon );
            File imageDirFile = new File( Util.getImageDir( context ) + "/" + item.site.getIconName() );
            // The favicon file wins even for the pseudo-sites. The base URL decides the icon only
            // when no such file exists.
            if ( imageDirFile.exists() ) {
                if ( ImageCache.loadBitmap( context, imageDirFile ) != null ) {
                    itemFavicon.setImageBitmap( ImageCache.loadBitmap( context, imageDirFile ) );
                } else {
                    itemFavicon.setImageResource( R.drawable.ic_language_grey600_48dp );
                }
            } else if ( item.site.getBaseUrl().equals( "db://mark" ) ) {
                itemFavicon.setImageResource( R.drawable.ic_grade_grey600_48dp );
            } else if ( item.site.getBaseUrl().equals( "db://history" ) ) {
                itemFavicon.setImageResource( R.drawable.ic_history_grey600_48dp );
            } else if ( item.site.getBaseUrl().equals( "file://" ) ) {
                itemFavicon.setImageResource( R.drawable.ic_archive_grey600_48dp );
            } else if ( item.site.getBaseUrl().equals( "recent://" ) ) {
                itemFavicon.setVisibility( View.INVISIBLE );
            } else {
                itemFavicon.setImageResource( R.drawable.ic_language_grey600_48dp );
            }
        }
        return convertView;
    }

    @Override
    public void onClick( View v ) {

    }
}
