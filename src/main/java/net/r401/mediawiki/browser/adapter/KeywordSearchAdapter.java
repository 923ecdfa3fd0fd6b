/*
 * Feeds a RecyclerView of search results from a list of PageLink items. It inflates an
 * item_keyword_search row per holder and passes the PageLink at each bound position to
 * KeywordSearchHolder.bind. The adapter's context reaches every holder, so it must implement
 * DatabaseProvider and ItemCallback.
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

public class KeywordSearchAdapter extends RecyclerView.Adapter {
    private final static String TAG = KeywordSearchAdapter.class.getSimpleName();

    private Context context;
    /**
     * Stored by reference, so changes the caller makes show after the adapter is notified.
     */
    private ArrayList<PageLink> items;

    public KeywordSearchAdapter( Context context, ArrayList<PageLink> items ) {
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
        return createKeywordSearchHolder( parent, viewType );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        // Safe to cast because onCreateViewHolder only builds KeywordSearchHolder instances.
        bindKeywordSearch( ( KeywordSearchHolder ) holder, position );
    }

    public void bindKeywordSearch( KeywordSearchHolder holder, int position ) {
        holder.bind( items.get( position ) );
    }

    public KeywordSearchHolder createKeywordSearchHolder( ViewGroup parent, int viewType ) {
        // Inflated without a parent, so the next line sets the match-parent width and wrap-content
        // height itself.
        View itemView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_keyword_search, null );
        itemView.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        itemView.setBackgroundResource( R.drawable.selector );
        return new KeywordSearchHolder( itemView, context );
    }
}
