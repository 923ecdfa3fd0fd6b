/*
 * Feeds a RecyclerView from a list of PageLink items. It inflates an item_keyword row for each
 * view holder and passes the PageLink at each bound position to KeywordHolder.bind. The adapter's
 * context goes to every holder, so it must implement DatabaseProvider and ItemCallback.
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

public class KeywordAdapter extends RecyclerView.Adapter {
    private final static String TAG = KeywordAdapter.class.getSimpleName();

    private Context context;
    /**
     * Held by reference, so the caller's later changes appear once the adapter is notified.
     */
    private ArrayList<PageLink> items;

    public KeywordAdapter( Context context, ArrayList<PageLink> items ) {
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
        return createKeywordHolder( parent, viewType );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        // The cast is valid because onCreateViewHolder only creates KeywordHolder instances.
        bindKeyword( ( KeywordHolder ) holder, position );
    }

    public void bindKeyword( KeywordHolder holder, int position ) {
        holder.bind( items.get( position ) );
    }

    public KeywordHolder createKeywordHolder( ViewGroup parent, int viewType ) {
        // With no parent given to inflate, the row's width and height params are set explicitly on
        // the next line.
        View itemView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_keyword, null );
        itemView.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        itemView.setBackgroundResource( R.drawable.selector );
        return new KeywordHolder( itemView, context );
    }
}
