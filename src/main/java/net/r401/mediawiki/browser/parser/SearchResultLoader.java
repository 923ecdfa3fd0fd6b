/*
 * Produces a list of PageLink entries for a wiki on a loader thread, using the ACTION value from
 * the Bundle to choose between recent changes, title suggestions and paged full-text search. The
 * constructor packs the keyword and site fields into request, which serves as a template: every
 * result is a copy of it with the title replaced. Full-text search reports progress and errors
 * through a StatusBroadcaster and appends links to the neighbouring result pages. The other two
 * helpers return null on any caught failure and send no status. The delivered list is cached in
 * results, which decides whether onStartLoading reloads.
 */
package net.r401.mediawiki.browser.parser;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import net.r401.android.common.AppLog;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.database.StatusBroadcaster;

import retrofit.RetrofitError;

public class SearchResultLoader extends AsyncTaskLoader<ArrayList<PageLink>> {

	private static final String TAG = SearchResultLoader.class.getSimpleName();
  private int action;
  private PageLink request;
  private String apiUrl;
  private ArrayList<PageLink> results;

  public SearchResultLoader(Context context, Bundle args) {
    super(context);

    this.action = args.getInt("ACTION");
    this.apiUrl = args.getString("api_url");

    this.request = new PageLink();
    this.request.setTitle(args.getString("keyword"));
    this.request.site.setName(args.getString("site_name"));
    this.request.site.setApiUrl(args.getString("api_url"));
    this.request.site.setBaseUrl(args.getString("site_url"));
    this.request.site.setArticlePath(args.getString("wiki_url"));
    this.request.site.setId(args.getLong("site_id"));
    // The "page" argument becomes the history index, used below as the zero-based page of
    // full-text results.
    this.request.flags.setHistoryIndex(args.getInt("page"));
  }

  private ArrayList<PageLink> searchTitles(String keyword) {

    MediaWikiApi wiki = new MediaWikiApi(getContext(), this.apiUrl);

    MediaWikiApi.OpenSearchResult result;
    PageLink term;
    ArrayList<PageLink> termlist = new ArrayList<PageLink>();

    // Any caught failure yields null rather than an empty list, and loadResults passes that null
    // on unchanged.
    try {
      result = wiki.openSearch(keyword);
    } catch (RetrofitError | UnknownHostException | UnsupportedEncodingException e) {
      return null;
    } catch (IOException e) {
      return null;
    }

    // Each suggested name becomes one link, in the order the API returned them.
    for (String key : result.names) {
      AppLog.log(TAG, "OpenSearchLoader:" + key);
      term = new PageLink();
      term.copyFrom(this.request);
      term.setTitle(key);
      termlist.add(term);
    }

    return termlist;
  }

  private ArrayList<PageLink> recentChanges() {

    MediaWikiApi wiki = new MediaWikiApi(getContext(), this.apiUrl);

    MediaWikiApi.RecentResult result;
    PageLink term;
    ArrayList<PageLink> termlist = new ArrayList<PageLink>();

    try {
      result = wiki.recent();
    } catch (RetrofitError | UnknownHostException | UnsupportedEncodingException e) {
      return null;
    } catch (IOException e) {
      return null;
    }

    // One link per recent-change entry; duplicate titles are not removed.
    for (MediaWikiApi.Recent key : result.query.recentchanges) {
      AppLog.log(TAG, "RecentLoader:" + key.title);
      term = new PageLink();
      term.copyFrom(this.request);
      term.setTitle(key.title);
      termlist.add(term);
    }

    return termlist;
  }


  public ArrayList<PageLink> loadResults() {

    MediaWikiApi.SearchResult result;
    PageLink term;

		AppLog.log(TAG, "API SEACH Loader "+this.apiUrl+" " + this.request.getTitle() + " " + this.request.flags.getHistoryIndex());

		// The list is filled here and only delivered results are kept in the field, which
		// onStartLoading reads on the main thread.
		ArrayList<PageLink> results = new ArrayList<PageLink>();

    StatusBroadcaster notifier = new StatusBroadcaster(getContext(),
				"WV_LOADER", "LOADING");
		// Sent for every action, including the no-action case, which then returns an empty list
		// with no further status.
		notifier.sendStatus(0);

    // 2011: no action, 2008: recent changes, 2010: title search, else full text search
    if (this.action == 2011)
      return results;

    // These two branches send no further progress status and may return null.
    if (this.action == 2008)
      results = recentChanges();
    else if (this.action == 2010)
      results = searchTitles(this.request.getTitle());
    else {

			notifier.sendStatus(20);

      MediaWikiApi wiki = new MediaWikiApi(getContext(), this.apiUrl);

			notifier.sendStatus(30);

      try {
        result = wiki.search(this.request.getTitle(), this.request.flags.getHistoryIndex());

			notifier.sendStatus(50);

      } catch (RetrofitError e) {

        // Every failure sends a negative status and returns the empty list: 404 and 500 map to
        // -404 and -500, while network and other errors map to -1.
        if (e.isNetworkError()) {
          notifier.sendStatus(-1);
        } else if (e.getResponse() != null) {
          if (e.getResponse().getStatus() == 404) {
            notifier.sendStatus(-404);
          } else if (e.getResponse().getStatus() == 500) {
            notifier.sendStatus(-500);
          } else {
            notifier.sendStatus(-1);
          }
        } else {
          notifier.sendStatus(-1);
        }

        return results;


			} catch (UnknownHostException e) {
        notifier.sendStatus(-1);

        return results;
			} catch (UnsupportedEncodingException e) {
        notifier.sendStatus(-1);

        return results;
			} catch (IOException e) {
        notifier.sendStatus(-1);

        return results;
			}

      for (int i = 0; i < result.query.search.size(); i++) {
        term = new PageLink();
        term.copyFrom(this.request);
        term.setTitle(result.query.search.get(i).title);
        results.add(term);
      }

      // link back to the previous page of results
      if (this.request.flags.getHistoryIndex() > 0) {
        term = new PageLink();
        term.copyFrom(this.request);
        // Paging links keep the copied title and carry their label in the source title; both have
        // caching enabled.
        term.flags.setCacheEnabled(true);
        // Example: at index 2 this adds a link to index 1 labelled " << 2", the one-based number
        // of the target page.
        term.flags.setHistoryIndex((this.request.flags.getHistoryIndex() - 1));
        term.setSourceTitle(String.format(" << %d", this.request.flags.getHistoryIndex()));
        results.add(term);
      }

      // link to the next page while hits remain beyond this one (30 per page)
      if (result.query.searchinfo.totalhits > (this.request.flags.getHistoryIndex()+1) * 30) {
        term = new PageLink();
        term.copyFrom(this.request);
        term.flags.setCacheEnabled(true);
        term.flags.setHistoryIndex((this.request.flags.getHistoryIndex() + 1));
        term.setSourceTitle(String.format(" >> %d", this.request.flags.getHistoryIndex()+2));
        results.add(term);
      }

			notifier.sendStatus(80);

    }

    return results;
  }

  /**
   * Sends the result of the load to the registered listener.
   */
  public void deliverList(ArrayList<PageLink> data) {
    if (isReset()) {
        return;
    }
    // A null list from a failed helper is cached as null, so the next start reloads; an empty list
    // is kept and only redelivered.
    this.results = data;
    super.deliverResult(data);
  }

  @Override
  public void deliverResult(ArrayList<PageLink> data) {
    deliverList(data);
  }

  @Override
  public ArrayList<PageLink> loadInBackground() {
    return loadResults();
  }

  @Override
  protected void onReset() {
      super.onReset();
      // Ensure the loader is stopped
      onStopLoading();
      // Clearing the cache forces a fresh search on the next start.
      this.results = null;
  }

  /**
   * Handles a request to start the Loader.
   */
  @Override
  protected void onStartLoading() {
      if (this.results != null) {
          deliverList(this.results);
      }

      if (takeContentChanged() || this.results == null) {
        forceLoad();
      }
  }

  /**
   * Handles a request to stop the Loader.
   */
  @Override
  protected void onStopLoading() {
      super.onStopLoading();
      // Attempt to cancel the current load task if possible.
      cancelLoad();
  }
}
