package net.r401.mediawiki.browser.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.r401.android.common.AppLog;
import net.r401.android.common.Util;
import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.data.DisplaySettings;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.parser.MediaWikiApi;
import net.r401.mediawiki.browser.parser.PageContentLoader;
import net.r401.mediawiki.browser.database.HashUtil;
import net.r401.mediawiki.browser.database.ImageDownloadTask;
import net.r401.mediawiki.browser.database.StatusBroadcaster;
import net.r401.mediawiki.browser.view.ArticleView;

public class ArticleFragment extends Fragment implements LoaderManager.LoaderCallbacks {
	static final String TAG = ArticleFragment.class.getSimpleName();

	Activity			         activity;
	SiteSelectListener siteListener;
	ActionListener               errorDisplay;

	ArticleView webView;
	ProgressBar                  progressBar;

	PageLink                     site;
	private int                  topMargin;

	int                          pageType;

	private DisplaySettings      fontSettings;
	private String               htmlContent;
	private Boolean              loaded;

	// Broadcaster for the loading progress.
	private StatusBroadcaster loadingStatus;

	private BroadcastReceiver loadingReceiver = new ArticleLoadingReceiver(this);

	public static ArticleFragment newInstance(PageLink s, DisplaySettings ds, int toolbarOffset) {
		ArticleFragment w = new ArticleFragment();
		Bundle bundle = new Bundle();
		// An empty title means the plain URL is passed. Otherwise the full URL is built from the
		// title.
		bundle.putString("keyword", s.getTitle());
		if (s.getTitle().equals("")) {
			bundle.putString("url", s.getUrl());
		} else {
			bundle.putString("url", s.getFullUrl());
		}
		bundle.putString("site_name", s.site.getName());
		bundle.putString("api_url", s.site.getApiUrl());
		bundle.putString("site_url", s.site.getBaseUrl());
		bundle.putString("wiki_url", s.site.getArticlePath());
		bundle.putString("top_name", s.site.getMainPage());
		bundle.putString("nsfile", s.site.getFileNamespace());
		bundle.putInt("is_mobile", s.site.getMobile());
		bundle.putLong("site_id", s.site.getId());
		// A non-null archive key later forces page type 4, which loads the saved offline copy.
		bundle.putString("archive_key", s.getRedirectFrom());
		bundle.putDouble("font_size", ds.getFontSize());
		bundle.putInt("Y", toolbarOffset);
		w.setArguments(bundle);
		AppLog.log(TAG, "onActivity0");
		return w;
	}

	private void applyTopMargin() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.webView.getLayoutParams();
		// The WebView is raised by topMargin pixels so the content sits under the toolbar.
		params.setMargins(0, this.topMargin * -1, 0, 0);
		this.webView.setLayoutParams(params);
	}

	public String getPageUrl() {
		return this.site.getFullUrl();
	}

	/**
	 * Content load callback.
	 * Shows the loaded content, the archived page, or the page URL depending on the page type.
	 * @param loader Loader reference. Possibly unused.
	 * @param data Content string.
	 */
	public void onContentLoaded(Loader<String> loader, String data) {
		AppLog.log(TAG, "MOVE TYPE: " + pageType);
		this.webView.set(activity);

		final StatusBroadcaster mediaLoadStatus = new StatusBroadcaster(
				activity.getApplicationContext(),
				"WV_LOADER",
				"LOADING"
		);

		// Report loading progress.
		mediaLoadStatus.sendStatus(90);

		this.htmlContent = data;
		this.webView.setToolbarLock(true);

		// Empty content is reported as status -1 and nothing is loaded. loaded still becomes true.
		if (data.isEmpty()) {
			AppLog.log(TAG, "API view error " + site.getTitle() + " " + site.getUrl());
			mediaLoadStatus.sendStatus(-1);
		} else if (this.pageType == 1) {
			AppLog.log(TAG, "API view 1 ");
			// Types 1 and 2 render the HTML returned by the API. The full URL is used as the base,
			// so relative links resolve against the page.
			this.webView.loadDataWithBaseURL(this.site.getFullUrl(), htmlContent, "text/html", "UTF-8", this.site.getFullUrl());
		} else if (this.pageType == 2) {
			AppLog.log(TAG, "API view 2 ");
			this.webView.loadDataWithBaseURL(this.site.getFullUrl(), htmlContent, "text/html", "UTF-8", this.site.getFullUrl());
		} else if (this.pageType == 4) {
			AppLog.log(TAG, "API view 4 ");
			// Type 4 opens the archived file, named after the archive key plus ".html", in the
			// app's files directory.
			this.webView.loadUrl("file://" + this.activity.getFileStreamPath(site.getRedirectFrom()).toString() + ".html");
		} else {
			AppLog.log(TAG, "API view 3! " + site.getTitle() + " " + site.getUrl());
			// Any other type loads the live URL directly, with the negative margin applied.
			applyTopMargin();

			// Load URL directly.
			this.webView.loadUrl(site.getUrl());
		}
		loaded = true;
	}

	public void onFontSizeChanged(Double size) {
		AppLog.log(TAG, " font changed. " + size);

		webView.getSettings().setDefaultFontSize(size.intValue());
	}

	/**
	 * Find the next match of provided key word.
	 * @param forward Search direction. true = forward, false = back.
	 */
	public void findNext(Boolean forward) {
		webView.findNext(forward);
	}

	/**
	 * Call WebView's API to highlight matches.
	 * @param keyword Search keyword.
	 */
	public void findAll(String keyword) {
		webView.findAll(keyword);
	}

	/**
	 * Restart the content loader with the fragment's arguments.
	 */
	public void reloadLoader() {
		Bundle args = this.getArguments();
		// Loader ID 10 is the same one used by initLoader in onActivityCreated.
		getLoaderManager().restartLoader(10, args, this);
	}

	/**
	 * Conditional top margin update.
	 */
	public void updateMargin() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.webView.getLayoutParams();
		// The negative margin applies only to type 3. All other types get zero margins.
		if (this.pageType == 3) {
			params.setMargins(0, this.topMargin * -1, 0, 0);
		} else {
			params.setMargins(0, 0, 0, 0);
		}
		this.webView.setLayoutParams(params);
	}

	/**
	 * This method starts an async task that saves the page for offline use.
	 * Return file name without file extension.
	 */
	public String saveArticle() {
		Toast.makeText(activity, R.string.mess_save_start, Toast.LENGTH_SHORT).show();

		// Derive the file name from the URL.
		String filename = HashUtil.sha1Hex(site.getFullUrl());

		// Take off-line mirror of the article.
		new ImageDownloadTask(activity, site.site.getBaseUrl(), site.getFullUrl(), this.htmlContent, filename).execute();

		return filename;
	}

	/**
	 * Return loaded status.
	 * @return Loaded.
	 */
	public Boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Load application setting & handler.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = this.getArguments();

		// Loader needs a Page object. These data are parceled & passed.
		// New object created on load.
		site = new PageLink();
		site.setTitle(args.getString("keyword"));
		site.setUrl(args.getString("url"));
		site.site.setName(args.getString("site_name"));
		site.site.setApiUrl(args.getString("api_url"));
		site.site.setBaseUrl(args.getString("site_url"));
		site.site.setArticlePath(args.getString("wiki_url"));
		site.site.setMainPage(args.getString("top_name"));
		site.site.setFileNamespace(args.getString("nsfile"));
		site.site.setId(args.getLong("site_id"));
		site.site.setMobile(args.getInt("is_mobile"));
		site.setRedirectFrom(args.getString("archive_key"));

		Double fontSize = args.getDouble("font_size");
		this.topMargin  = args.getInt("Y");
		
		// Adjust progress bar position for tool bar.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.progressBar.getLayoutParams();
		params.setMargins(0, this.topMargin * -1, 0, 0);
		this.progressBar.setLayoutParams(params);

		this.loadingStatus = new StatusBroadcaster(
				activity.getApplicationContext(),
				"WV_LOADER",
				"LOADING"
		);

		fontSettings = new DisplaySettings();
		webView.getSettings().setDefaultFontSize(fontSize.intValue());
		fontSettings.setCustomCss(this.activity.getResources().getString(R.string.webview_background_color));
		fontSettings.setLinkColor(this.activity.getResources().getString(R.string.webview_alink_color));

		// The type is computed before the archive check, and a set archive key overrides it with
		// 4.
		this.pageType = MediaWikiApi.type(site);

		// If an archive key is set, load the saved page.
		if (this.site.getRedirectFrom() != null) {
			this.pageType = 4;
		}

		if (this.pageType == 1) {
			// API-rendered pages (types 1 and 2) put the toolbar offset into the page's top
			// padding, converted from dp.
			fontSettings.setPaddingTop(
					Util.dp2px(
							activity.getApplicationContext(),
							this.topMargin * -1
					)
			);
		} else if (this.pageType == 2) {
			fontSettings.setPaddingTop(
					Util.dp2px(
							activity.getApplicationContext(),
							this.topMargin * -1
					)
			);
		} else {
			// For non-API operation, set the top margin to zero.
			fontSettings.setPaddingTop(0.0);
			// Other types use zero padding and move the WebView itself up instead.
			applyTopMargin();
		}

		// The chosen type is added to the loader arguments, so reloadLoader reuses it too.
		args.putInt("type", this.pageType);

		// A new fragment can be handed the loader of the page that held its place before a restart.
		if (loaded == null)
			getLoaderManager().destroyLoader(10);
		loaded = false;
		// fontSettings must be set before this call, because onCreateLoader passes it to
		// PageContentLoader.
		getLoaderManager().initLoader(10, args, this);
	}

	/**
	 * Attach references to site controller handler, and error logger.
	 * @param act Activity handler.
	 */
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		this.activity = act;
		if (!(this.activity instanceof ActivityProvider)) throw new IllegalArgumentException();
		ActivityProvider ap = (ActivityProvider) this.activity;
		siteListener = (SiteSelectListener) ap.getHostActivity();
		errorDisplay = (ActionListener) ap.getHostActivity();
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new PageContentLoader(getActivity(), args, fontSettings);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
		View v = inflater.inflate(R.layout.fragment_webview, container, false);

        progressBar  = (ProgressBar) v.findViewById(R.id.wv_progress);
		webView      = (ArticleView) v.findViewById(R.id.article_view);

		webView.setWebViewClient(new ArticleClient(this));

		return v;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		this.onContentLoaded(loader, (String) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onStart() {
		// Registered before the loader starts, and again on each return to the app.
		this.loadingStatus.register(loadingReceiver);
		super.onStart();
	}

	@Override
	public void onStop() {
		if (this.loadingStatus != null) {
			// loadingStatus is null if onActivityCreated never ran.
			this.loadingStatus.unregister(this.loadingReceiver);
		}
		super.onStop();
	}
}
