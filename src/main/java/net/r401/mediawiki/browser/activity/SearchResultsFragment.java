/*
 * Runs a search through SearchResultLoader and shows the PageLink results in a RecyclerView.
 * newInstance packs the search page and its site into the arguments. onActivityCreated starts a
 * loader whose id is the action code, and reload edits the same bundle and restarts that loader.
 * onLoadFinished passes results to showResults, which installs an adapter, reports status 100 on
 * the loader status channel and toggles the empty message. The host must implement ActionListener,
 * and a receiver listens for loader status between onStart and onStop.
 */
package net.r401.mediawiki.browser.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.r401.android.common.AppLog;
import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.adapter.KeywordSearchAdapter;
import net.r401.mediawiki.browser.database.StatusBroadcaster;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.parser.SearchResultLoader;
import net.r401.mediawiki.browser.view.DividerDecoration;

public class SearchResultsFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    private static final String TAG = SearchResultsFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private RelativeLayout frameLayout;
    ActionListener listener;
    ProgressBar progressBar;
    private TextView messageView;
    private int action;
    private Activity host;
    /**
     * One receiver instance per fragment, so onStop unregisters the same object that onStart
     * registered.
     */
    private BroadcastReceiver loadingReceiver = new SearchLoadingReceiver(this);

    /**
     * page and page.site must be non-null. Their values go into the bundle at creation, so later
     * changes to the PageLink do not reach the search.
     */
    public static SearchResultsFragment newInstance(int action, PageLink page, int offset) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putInt("ACTION", action);
        args.putString("keyword", page.getTitle());
        args.putString("url", page.getFullUrl());
        args.putString("site_name", page.site.getName());
        args.putString("api_url", page.site.getApiUrl());
        args.putString("site_url", page.site.getBaseUrl());
        args.putString("wiki_url", page.site.getArticlePath());
        args.putLong("site_id", page.site.getId());
        args.putInt("page", page.flags.getHistoryIndex());
        args.putInt("Y", offset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Changes the shared arguments bundle in place and restarts the loader using the action as its
     * id, the same id that init uses, so the newest search replaces the first.
     */
    public void reload(int action, PageLink page) {
        // Only keyword, action and page are updated; the url and site fields keep their values
        // from newInstance.
        Bundle args = getArguments();
        args.putString("keyword", page.getTitle());
        args.putInt("ACTION", action);
        args.putInt("page", page.flags.getHistoryIndex());
        this.action = action;
        getLoaderManager().restartLoader(this.action, args, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.debug(TAG, "onActivity");
        Bundle args = getArguments();
        action = args.getInt("ACTION");
        int offset = args.getInt("Y");

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // The negated offset becomes the top margin of both the list and the progress bar; for
        // example, a Y of -168 pushes both down 168 px.
        params.setMargins(0, offset * -1, 0, 0);
        recyclerView.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        params2.setMargins(0, offset * -1, 0, 0);
        progressBar.setLayoutParams(params2);

        this.frameLayout.setOnClickListener(new SearchResultsClickListener(this));

        // Each action uses its code as the loader id. Any other action starts no loader.
        if (action == 2010) {
            getLoaderManager().initLoader(2010, args, this);
        } else if (action == 2009) {
            getLoaderManager().initLoader(2009, args, this);
        } else if (action == 2011) {
            getLoaderManager().initLoader(2011, args, this);
        } else if (action == 2008) {
            getLoaderManager().initLoader(2008, args, this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.host = activity;
        // A host that is not an ActionListener fails here with a ClassCastException.
        this.listener = (ActionListener) host;
    }

    @Override
    public Loader<ArrayList<PageLink>> onCreateLoader(int id, Bundle args) {
        // The id is not used; the loader gets everything, including the action, from the args
        // bundle.
        return new SearchResultLoader(getActivity(), args);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_itemlist, container, false);

        frameLayout = (RelativeLayout) view.findViewById(R.id.frame_itemlist);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        progressBar = (ProgressBar) view.findViewById(R.id.search_progress);
        messageView = (TextView) view.findViewById(R.id.search_mess);

        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // This is an unchecked cast to the ArrayList<PageLink> type that onCreateLoader declares.
        showResults(loader, (ArrayList<PageLink>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * The loading receiver listens from start to stop, registered before the loader starts.
     */
    @Override
    public void onStart() {
        new StatusBroadcaster(host.getApplicationContext(), "WV_LOADER", "LOADING").register(loadingReceiver);
        super.onStart();
    }

    @Override
    public void onStop() {
        new StatusBroadcaster(host.getApplicationContext(), "WV_LOADER", "LOADING").unregister(loadingReceiver);
        super.onStop();
    }

    public void showResults(Loader<ArrayList<PageLink>> loader, ArrayList<PageLink> data) {
        // Null data keeps any earlier adapter, but status 100 is still sent and the list stays
        // visible.
        if (data != null) {
            recyclerView.setAdapter(new KeywordSearchAdapter(getActivity(), data));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        StatusBroadcaster broadcaster = new StatusBroadcaster(host.getApplicationContext(), "WV_LOADER", "LOADING");
        broadcaster.sendStatus(100);

        // Only action 2009 shows the empty message, and only for a non-null empty list. For
        // example, action 2010 with no hits shows an empty list instead.
        if ((action == 2009) && (data != null) && (data.size() == 0)) {
            recyclerView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        }
    }
}
