/*
 * Drives the site edit pane. onAttach takes the database, item callback and error display from the
 * host activity, onCreateView looks up the views, and onActivityCreated reads the arguments, fills
 * the form for an existing site and wires the click listeners. The listeners and SiteLoadReceiver
 * reach into this fragment's package-visible fields and call close() or loadFavicon(). siteId is
 * the shared state: it starts from the arguments, is replaced when a site info fetch succeeds, and
 * is what save and delete act on. The receiver is registered in onActivityCreated and unregistered
 * in onDestroyView.
 */
package net.r401.mediawiki.browser.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.io.File;

import net.r401.android.common.AppLog;
import net.r401.android.common.Util;
import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.database.ImageCache;
import net.r401.mediawiki.browser.database.StatusBroadcaster;

/**
 * This class controls the site edit pane.
 * It shows the site settings, API fetch, save, and delete buttons.
 */
public class SiteEditFragment extends Fragment {
	/**
	 * Also used as the log tag by InfoGetClickListener.
	 */
	static final String TAG = SiteEditFragment.class.getSimpleName();

    private LinearLayout     frame;
    /**
     * Package-visible so the click listeners and SiteLoadReceiver can read and fill the form.
     */
    EditText urlEdit, nameEdit, apiUrlEdit;
	EditText wikiUrlEdit, topNameEdit, nsFileEdit;
	private Button           infoButton, updateButton;
	Button                   deleteButton;
	Spinner mobileSpinner;
	private ImageView        favicon, lockView;
	ProgressBar              progressBar;

	/**
	 * Set in onAttach from the host activity, and never null after it.
	 */
	DatabaseProvider siteStore;

	Activity         activity;
	/**
	 * Receives code 2017 from close().
	 */
	private ItemCallback siteListener;
	/**
	 * Used by SaveClickListener and SiteLoadReceiver to show error dialogs.
	 */
	ActionListener   errorDisplay;

	/**
	 * 0 means no stored site yet; the delete button stays disabled in that state.
	 */
	long siteId;

	/**
	 * Created with the fragment and registered on each onActivityCreated.
	 */
	private BroadcastReceiver receiver = new SiteLoadReceiver(this);

	/**
	 * Factory method
	 */
	public static SiteEditFragment newInstance(int action, PageLink site, int toolbarOffset) {
		SiteEditFragment w = new SiteEditFragment();
		Bundle bundle = new Bundle();
		// 2013 is the update case that onActivityCreated checks to prefill the form.
		bundle.putInt("ACTION", action); // create or update
		bundle.putInt("Y", toolbarOffset);
		// Read back in onActivityCreated as siteId.
		bundle.putLong("SITE_ID", site.site.getId()); // if action is update, the ID is needed to fetch data
		w.setArguments(bundle);
		return w;
	}

	/**
	 * Send close message to activity, close itself.
	 */
	final void close() {
		// The host is told before the pane is removed.
		siteListener.onItemSelected(2017, null);
		FragmentManager fm = getFragmentManager();
		// The removal is committed, then the top back stack entry is popped.
		fm.beginTransaction().remove(this).commit();
		fm.popBackStack();
	}

	final void loadFavicon() {
		// The favicon file is named by the site ID inside the image directory. For example, site 5
		// uses "<imageDir>/5".
		File f = new File(Util.getImageDir(activity.getApplicationContext()) + "/" + siteId);
		if (f.exists()) {
			// A file that exists but gives no bitmap falls back to the same default icon as a
			// missing file.
			if (ImageCache.loadBitmap(activity.getApplicationContext(), f) != null) {
				this.favicon.setImageBitmap(ImageCache.loadBitmap(activity.getApplicationContext(), f));
			} else {
				this.favicon.setImageResource(R.drawable.ic_language_grey600_48dp);
			}
		} else {
			this.favicon.setImageResource(R.drawable.ic_language_grey600_48dp);
		}
	}

	/**
	 * Initialisation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onAttach and onCreateView, so siteStore, activity and every view field are
		// already set.
		super.onActivityCreated(savedInstanceState);

		AppLog.log(TAG, "onActivity");

		// Load the provided arguments.
		Bundle args = getArguments();
		int action = args.getInt("ACTION");
		// The frame's top padding is the negated offset. For example, an offset of -56 gives 56 of
		// padding.
		int toolbarOffset = args.getInt("Y");
		siteId = args.getLong("SITE_ID");

		// Offset the frame by the given Y position.
		frame.setPadding(0, -1 * toolbarOffset, 0, 0);

		// Register for site info loading notifications.
		new StatusBroadcaster(activity.getApplicationContext(),
				"SITE_LOADER",
				"SE_LOADING").register(receiver);

		// Load site details and fill out the corresponding fields.
		if (action == 2013) {
			// Loads the stored site to prefill the form.
			PageLink site = siteStore.getDatabase().getSite(siteId);
			// A site with the cache flag set is shown read-only: fetch, save and delete are hidden
			// and the lock icon is shown.
			if (site.flags.getCacheEnabled()) {
				this.infoButton.setVisibility(View.GONE);
				this.updateButton.setVisibility(View.GONE);
				this.deleteButton.setVisibility(View.GONE);
				this.lockView.setVisibility(View.VISIBLE);
			}
			this.nameEdit.setText(site.site.getName());
			// A slash is appended for display, and the field text is saved back as shown, since
			// SaveClickListener strips only a trailing /api.php.
			this.apiUrlEdit.setText(site.site.getApiUrl() + "/");
			this.urlEdit.setText(site.site.getBaseUrl());
			this.wikiUrlEdit.setText(site.site.getArticlePath() + "/");
			this.topNameEdit.setText(site.site.getMainPage());
			this.nsFileEdit.setText(site.site.getFileNamespace());
			// The stored mobile value is used directly as the spinner index.
			this.mobileSpinner.setSelection(site.site.getMobile());
			this.loadFavicon();
		}
		// Delete stays disabled until SiteLoadReceiver adopts a fetched ID and re-enables it.
		if (siteId == 0) {
			deleteButton.setEnabled(false);
		}

		// Setup event listeners.
		frame.setOnClickListener(new FrameClickListener(this));
		// Each listener keeps a reference to this fragment and reads its fields when clicked.
		infoButton.setOnClickListener(new InfoGetClickListener(this));
		updateButton.setOnClickListener(new SaveClickListener(this));
		deleteButton.setOnClickListener(new DeleteClickListener(this));
	}

	/**
	 * Get handlers to 3 services:
	 * - database provider (siteStore)
	 * - page transaction controller (siteListener)
	 * - error message handler (errorDisplay)
	 */
	@Override
	public void onAttach(Activity act) {
		// The Activity is kept before the checks, because later steps use it for the application
		// context.
		super.onAttach(act);
		activity = act;
		// A host that is not an ActivityProvider is rejected at once.
		if (!(activity instanceof ActivityProvider)) throw new IllegalArgumentException();
		ActivityProvider ap = (ActivityProvider) activity;
		// The same host object is cast to three interfaces; a host missing any of them fails here
		// with a ClassCastException.
		DatabaseProvider dataStore = (DatabaseProvider) ap.getHostActivity();
		// A null host activity is rejected.
		if (dataStore == null) throw new IllegalArgumentException();
		this.siteStore = dataStore;
		this.siteListener = (ItemCallback) ap.getHostActivity();
		this.errorDisplay = (ActionListener) ap.getHostActivity();
	}

	/**
	 * Inflate the layout and look up the views.
	 * @return view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every view field used later by onActivityCreated and the listeners is assigned here.
		View v = inflater.inflate(R.layout.fragment_site_edit, container, false);
		this.frame = (LinearLayout) v.findViewById(R.id.frame_site_edit);
		this.urlEdit = (EditText) v.findViewById(R.id.site_edit_edit_text_site_url);
        this.nameEdit  = (EditText) v.findViewById(R.id.site_edit_edit_text_site_name);
        this.apiUrlEdit = (EditText) v.findViewById(R.id.site_edit_edit_text_api_url);
        this.wikiUrlEdit = (EditText) v.findViewById(R.id.site_edit_edit_text_wiki_url);
        this.topNameEdit  = (EditText) v.findViewById(R.id.site_edit_edit_text_top_name);
        this.nsFileEdit  = (EditText) v.findViewById(R.id.site_edit_edit_text_nsfile);

		this.mobileSpinner = (Spinner) v.findViewById(R.id.site_edit_use_mobile);

		this.infoButton   = (Button) v.findViewById(R.id.site_edit_button_infoget);
		this.updateButton = (Button) v.findViewById(R.id.site_edit_button_update);
		this.deleteButton = (Button) v.findViewById(R.id.site_edit_button_delete);

		this.favicon = (ImageView) v.findViewById(R.id.site_edit_favicon);
		this.lockView = (ImageView) v.findViewById(R.id.site_edit_lock);

		this.progressBar = (ProgressBar) v.findViewById(R.id.site_edit_progress);

		return v;
	}

    @Override
    public void onStart() {
        // Adds nothing to the default start.
        super.onStart();
    }

    @Override
    public void onStop() {
        // The receiver is not unregistered here, only in onDestroyView.
        super.onStop();
    }

	/**
	 * The receiver registered in onActivityCreated stays until the pane's view goes, so a result
	 * that arrives while the app is left still fills the fields.
	 */
	@Override
	public void onDestroyView() {
		// A new broadcaster with the same two names is built, because the one used to register was
		// not kept.
		new StatusBroadcaster(activity.getApplicationContext(), "SITE_LOADER", "SE_LOADING").unregister(receiver);
		super.onDestroyView();
	}
}
