/*
 * Feeds a RecyclerView of sites from PageLink items. It inflates an item_site row for each holder
 * and passes the PageLink at each bound position to SiteHolder.bind. The adapter's context is
 * given to every holder, so it must implement DatabaseProvider and ItemCallback.
 */
package net.r401.mediawiki.browser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.data.PageLink;

public class SiteAdapter extends RecyclerView.Adapter {
    private final static String TAG = SiteAdapter.class.getSimpleName();

    private Context context;
    /**
     * Kept by reference, so the caller's changes show up once the adapter is notified.
     */
    private ArrayList<PageLink> items;

    public SiteAdapter( Context context, ArrayList<PageLink> items ) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        return createSiteHolder( parent, viewType );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        // The cast holds because onCreateViewHolder only returns SiteHolder instances.
        bindSite( ( SiteHolder ) holder, position );
    }

    public void bindSite( SiteHolder holder, int position ) {
        holder.bind( items.get( position ) );
    }

    public SiteHolder createSiteHolder( ViewGroup parent, int viewType ) {
        // No parent is given to inflate, so the layout params on the next line set the row's size.
        View itemView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_site, null );
        itemView.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        itemView.setBackgroundResource( R.drawable.selector );
        return new SiteHolder( itemView, context );
    }
}
