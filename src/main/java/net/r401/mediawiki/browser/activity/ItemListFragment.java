/*
 * Lists pages or archives read from the host's database in a RecyclerView. onAttach takes the
 * DatabaseProvider from the host, and onCreateView builds the list. onActivityCreated reads the
 * action, page and offset arguments, picks a query and sort order, and fills the list. search
 * reruns a query with a keyword filter and the sort order chosen there, so it needs
 * onActivityCreated to have run first.
 */
package net.r401.mediawiki.browser.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.r401.android.common.AppLog;
import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.adapter.ArchiveAdapter;
import net.r401.mediawiki.browser.adapter.KeywordAdapter;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.view.DividerDecoration;

public class ItemListFragment extends Fragment {
    private static final String TAG = ItemListFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private RelativeLayout frameLayout;

    /**
     * Replaced by each query; the adapter installed with it receives this list.
     */
    private ArrayList<PageLink> items;
    private int action;
    private int page;
    private DatabaseProvider dataStore;
    private String orderBy;

    /**
     * The offset is stored as Y and later negated into top padding.
     */
    public static ItemListFragment newInstance(int action, int page, int offset) {
        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        args.putInt("ACTION", action);
        args.putInt("PAGE", page);
        args.putInt("Y", offset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call installs a fresh adapter rather than updating the current list. Actions 2006 and
     * 2007 query pages with the false and true flags, 2005 queries archives, and any other action
     * queries pages with true.
     */
    public void search(String keyword) {
        if (action == 2006) {
            items = dataStore.getDatabase().getPages(page, false, keyword, orderBy);
            recyclerView.setAdapter(new KeywordAdapter(getActivity(), items));
        } else if (action == 2007) {
            items = dataStore.getDatabase().getPages(page, true, keyword, orderBy);
            recyclerView.setAdapter(new KeywordAdapter(getActivity(), items));
        } else if (action == 2005) {
            items = dataStore.getDatabase().getArchives(page, keyword, orderBy);
            recyclerView.setAdapter(new ArchiveAdapter(getActivity(), items));
        } else {
            items = dataStore.getDatabase().getPages(page, true, keyword, orderBy);
            recyclerView.setAdapter(new KeywordAdapter(getActivity(), items));
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.debug(TAG, "onActivity");
        Bundle args = getArguments();
        action = args.getInt("ACTION");
        page = args.getInt("PAGE");
        int offset = args.getInt("Y");

        this.items = new ArrayList<>();

        AppLog.debug(TAG, "onActivity");
        // The action picks both query and sort. 2006 lists pages newest first by urlcache.ts, 2007
        // lists pages by title, and anything else lists archives by name. The keyword is null
        // here, so no filter applies.
        if (action == 2006) {
            this.orderBy = "urlcache.ts DESC";
            this.items = dataStore.getDatabase().getPages(page, false, null, orderBy);
            recyclerView.setAdapter(new KeywordAdapter(getActivity(), items));
        } else if (action == 2007) {
            this.orderBy = "urlcache.title";
            this.items = dataStore.getDatabase().getPages(page, true, null, orderBy);
            recyclerView.setAdapter(new KeywordAdapter(getActivity(), items));
        } else {
            this.orderBy = "archive.name";
            this.items = dataStore.getDatabase().getArchives(page, null, orderBy);
            recyclerView.setAdapter(new ArchiveAdapter(getActivity(), items));
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Top padding is the negated offset; for example, a Y of -168 gives 168 px of padding.
        frameLayout.setPadding(0, offset * -1, 0, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ActivityProvider, and its host activity must be a
        // DatabaseProvider. Otherwise this IllegalArgumentException or the cast's
        // ClassCastException stops attachment.
        if (!(activity instanceof ActivityProvider)) {
            throw new IllegalArgumentException();
        }
        DatabaseProvider dataStore = (DatabaseProvider) ((ActivityProvider) activity).getHostActivity();
        if (dataStore == null) {
            throw new IllegalArgumentException();
        }
        this.dataStore = dataStore;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_itemlist, container, false);

        frameLayout = (RelativeLayout) view.findViewById(R.id.frame_itemlist);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The decoration and layout manager are set once here; adapters come later from the
        // queries.
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
