/*
 * Feeds a RecyclerView from a list of PageLink items. It inflates an item_archive row for each
 * view holder and hands the PageLink at each bound position to ArchiveHolder.bind. Every holder
 * gets the adapter's own context rather than the parent's, so that context must also implement
 * DatabaseProvider and ItemCallback for the holder's casts to work.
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

public class ArchiveAdapter extends RecyclerView.Adapter {
    private final static String TAG = ArchiveAdapter.class.getSimpleName();

    private Context context;
    /**
     * Kept by reference, so the caller's later changes to this list appear once the adapter is
     * notified.
     */
    private ArrayList<PageLink> items;

    public ArchiveAdapter( Context context, ArrayList<PageLink> items ) {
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
        return createArchiveHolder( parent, viewType );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        // The cast holds because onCreateViewHolder only returns ArchiveHolder instances.
        bindArchive((ArchiveHolder) holder, position);
    }

    public void bindArchive( ArchiveHolder holder, int position ) {
        holder.bind( items.get( position ) );
    }

    public ArchiveHolder createArchiveHolder( ViewGroup parent, int viewType ) {
        // Inflated with no parent, so the next line sets the layout params by hand to fill the
        // width and wrap the height.
        View itemView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_archive, null );
        itemView.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        itemView.setBackgroundResource( R.drawable.selector );
        return new ArchiveHolder( itemView, context );
    }
}
