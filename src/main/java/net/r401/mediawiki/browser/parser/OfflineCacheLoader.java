/*
 * Runs one round of startup cache maintenance on a loader thread. loadInBackground calls
 * cacheWikipediaIcons, which upgrades the cache database and trims excess sites. While no image
 * file named 1 exists, it then caches a wikipedia icon for each stored site whose article path
 * contains "wikipedia", and it finishes by enabling the HTTP response cache. The result is always
 * the empty string; it is kept in result so that onStartLoading redelivers it instead of repeating
 * the work unless content changed, and setResult drops deliveries that arrive after a reset.
 */
package net.r401.mediawiki.browser.parser;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

import net.r401.android.common.Util;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.database.CacheDatabase;
import net.r401.mediawiki.browser.database.ImageCache;

public class OfflineCacheLoader extends AsyncTaskLoader<String> {

	private static final String TAG = OfflineCacheLoader.class.getSimpleName();
  private Context context;

  private String result;

  public OfflineCacheLoader(Context context, Bundle args) {
    super(context);

    this.context = context;
  }

  public String cacheWikipediaIcons() {
    CacheDatabase database = new CacheDatabase(context);

    database.upgradeIfNeeded();

    database.deleteExcessSites();

    // An existing image file named 1 skips the whole icon pass, so icons are cached only while
    // that file is absent.
    File check = new File(Util.getImageDir(context) + "/1");
    if(check.exists() == false) {
      ArrayList<PageLink> sites = database.getSites();
      for(PageLink site : sites) {
        if(site.site.getArticlePath().contains("wikipedia"))
          ImageCache.cacheIcon(context, site.site.getId(), "wikipedia");
      }
    }

    // Closed before the HTTP cache step, which does not use the database.
    database.close();

    //enable http cache background thread
		MediaWikiApi.enableHttpResponseCache(context);

    return "";
  }

  public void setResult(String data) {
    if (isReset()) {
        return;
    }
    this.result = data;
    super.deliverResult(data);
  }

  @Override
  public void deliverResult(String data) {
    setResult(data);
  }

  @Override
  public String loadInBackground() {
      return cacheWikipediaIcons();
  }

  @Override
  protected void onReset() {
      super.onReset();
      // Ensure the loader is stopped
      onStopLoading();
      // Clearing it makes the next start run the maintenance again.
      this.result = null;
  }

  /**
   * Handles a request to start the Loader.
   */
  @Override
  protected void onStartLoading() {
      if (this.result != null) {
          setResult(this.result);
      }

      if (takeContentChanged() || this.result == null) {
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
