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
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.r401.android.common.AppLog;
import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.adapter.SiteAdapter;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.view.DividerDecoration;

/**
 * This class controls the site list.
 * Site data is load from database. A reload function is available to refresh data.
 */
public class SiteListFragment extends Fragment {
	private static final String TAG = SiteListFragment.class.getSimpleName();

    private LinearLayout  frame;
	private RecyclerView  recyclerView;
	private Button        addButton;

	ItemCallback          siteListener;
	private DatabaseProvider siteStore;

	private ArrayList<PageLink> sites;

	/**
	 * Static construction to pass alignment argument.
	 */
	public static SiteListFragment newInstance(int toolbarOffset) {
		SiteListFragment w = new SiteListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("Y", toolbarOffset);
		w.setArguments(bundle);
		return w;
	}

	/**
	 * This method reloads the site list and passes the site data to a new adapter.
	 */
	public void reloadSites() {
		// A new adapter is built on every reload instead of the existing list being updated.
		this.sites = siteStore.getDatabase().getSites();
		recyclerView.setAdapter(new SiteAdapter(getActivity(), this.sites));
		AppLog.log(TAG, "RELOAD");
		// While the database is locked, sites cannot be added.
		if (siteStore.getDatabase().isLocked()) {
			this.addButton.setEnabled(false);
		} else {
			this.addButton.setEnabled(true);
		}
	}

	/**
	 * This method pass site data to adapter, add animation, and add event listener.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AppLog.log(TAG, "onActivity");

		Bundle args = getArguments();
		int toolbarOffset = args.getInt("Y");

		// This load repeats the steps in reloadSites and also attaches the item animator.
		sites = siteStore.getDatabase().getSites();
		recyclerView.setAdapter(new SiteAdapter(getActivity(), this.sites));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// The negative top padding shifts the list up by the given Y offset.
		frame.setPadding(0, -1 * toolbarOffset, 0, 0);

		if (siteStore.getDatabase().isLocked()) {
			this.addButton.setEnabled(false);
		} else {
			this.addButton.setEnabled(true);
		}

		addButton.setOnClickListener(new AddSiteClickListener(this));
	}

	/**
	 * Try to hook this interface up with the corresponding calling activity.
	 * @param act Host activity that implement this interface.
	 */
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		if (!(act instanceof ActivityProvider)) throw new IllegalArgumentException();
		ActivityProvider ap = (ActivityProvider) act;
		// These casts throw ClassCastException if the host does not implement DatabaseProvider or
		// ItemCallback.
		this.siteStore = (DatabaseProvider) ap.getHostActivity();
		this.siteListener = (ItemCallback) ap.getHostActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sites, container, false);
		this.frame = (LinearLayout) v.findViewById(R.id.frame_site_recyclerview);
		this.recyclerView = (RecyclerView) v.findViewById(R.id.sites_recyclerview);
		this.addButton    = (Button) v.findViewById(R.id.site_edit_site_add);
		// The divider decoration is added once, when the view is created.
		recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		return v;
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
