/*
 * Loads one page and turns it into display HTML on a loader thread, reading keyword, api_url,
 * is_mobile and type from the Bundle. loadContent picks the path: an empty keyword gives an empty
 * string, type 1 fetches through the API in loadApiPage, type 4 hands back api_url itself as the
 * content, and any other type renders the index page in loadIndexPage. Both fetch paths report
 * progress through a StatusBroadcaster on "WV_LOADER"/"LOADING", rising from 0 and ending at 70 or
 * 80; on failure they send a negative status and return "". The delivered string is cached in
 * result for redelivery.
 */
package net.r401.mediawiki.browser.parser;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import net.r401.android.common.AppLog;
import net.r401.mediawiki.browser.data.DisplaySettings;
import net.r401.mediawiki.browser.database.StatusBroadcaster;

import retrofit.RetrofitError;

public class PageContentLoader extends AsyncTaskLoader<String> {

	private static final String TAG = PageContentLoader.class.getSimpleName();
  private Context context;
	private DisplaySettings settings;

  private String keyword;
  private String apiUrl;
  private int type;
  private int isMobile;


  private String result;

  public PageContentLoader(Context context, Bundle args, DisplaySettings settings) {
    super(context);

    this.context = context;

    this.keyword = args.getString("keyword");
    this.apiUrl = args.getString("api_url");
    this.isMobile = args.getInt("is_mobile");
    this.type = args.getInt("type");

		this.settings = settings;
		
  }
  public String loadContent() {
    String data = null;
    // Checked first, so an empty keyword never reaches the network and sends no status.
    if (this.keyword.equals("")) {
      data = "";
    } else if (this.type == 1) {
      data = loadApiPage();
    } else if (this.type == 4) {
      data = passThrough(apiUrl);
    } else {
			data = loadIndexPage(this.apiUrl, this.keyword);
    }
    return data;
  }

  public String passThrough(String content) {
    return content;
  }

	public String loadIndexPage(String api_url, String page) {

		StatusBroadcaster notifier = new StatusBroadcaster(getContext(),
				"WV_LOADER", "LOADING");
		notifier.sendStatus(0);

		AppLog.log(TAG, "INDEX Loader "+this.apiUrl+" " + this.keyword);

		notifier.sendStatus(20);

    MediaWikiApi wiki = new MediaWikiApi(this.context, api_url);

		MediaWikiApi.Page render = new MediaWikiApi.Page();
		render.parse.title = page;
		// The index route builds the Page by hand: only the title and rendered text are filled
		// before HtmlRenderer sees it.
		render.parse.text.content = wiki.getIndexRenderPage(api_url, page);

		if(render.parse.text.content == null) {
			notifier.sendStatus(-1);
			return "";
		}

		notifier.sendStatus(70);

    HtmlRenderer renderer = new HtmlRenderer(this.settings);

    this.result = renderer.buildHtml(render);

		notifier.sendStatus(80);

		return this.result;
	}

	public String loadApiPage() {

		StatusBroadcaster notifier = new StatusBroadcaster(getContext(),
				"WV_LOADER", "LOADING");

		notifier.sendStatus(0);

    if (this.keyword.equals(""))
      return "";

    AppLog.log(TAG, "API Loader "+this.apiUrl+" " + this.keyword);

    notifier.sendStatus(20);

    MediaWikiApi wiki = new MediaWikiApi(getContext(), this.apiUrl);

    MediaWikiApi.Page render = null;
    HtmlRenderer renderer = new HtmlRenderer(this.settings);

		notifier.sendStatus(30);

    //Connect to site
    try {

      // is_mobile 1 requests the mobile page with true, 2 with false, and any other value,
      // including 0, uses the plain page call.
      if (this.isMobile == 1)
        render = wiki.pageMobile(this.keyword, true);
      else if (this.isMobile == 2) {
        render = wiki.pageMobile(this.keyword, false);
      } else
        render = wiki.page(this.keyword);

			notifier.sendStatus(50);

    } catch(JsonSyntaxException e) {
      AppLog.log(TAG, "API Error: "+this.apiUrl);

			notifier.sendStatus(-1);

      return "";
    }catch (RetrofitError e) {
      // Trace for a network error: status -2 is sent and the catch ends without returning. render
      // is still null, so the check below also sends -1 and returns "".
      this.result = "";

      if (e.isNetworkError()) {
        //falls through to the empty page handling below
        notifier.sendStatus(-2);
      } else if (e.getResponse() != null) {

        // HTTP 404 and 500 map to -404 and -500; any other status sends -1 and logs the code and
        // message.
        if (e.getResponse().getStatus() == 404) {

					notifier.sendStatus(-404);

          AppLog.log(TAG, "API Error: 404");

        } else if (e.getResponse().getStatus() == 500) {

					notifier.sendStatus(-500);

          AppLog.log(TAG, "API Error: 500");
        } else {
					notifier.sendStatus(-1);

					AppLog.log(TAG, "API Error: " + e.getResponse().getStatus());
					AppLog.log(TAG, "API Error: " + e.getMessage());
				}

				return "";
			} else {
				notifier.sendStatus(-1);

				AppLog.log(TAG, "API Error: ?");

				return "";
			}
		} catch (NullPointerException| UnknownHostException | UnsupportedEncodingException el){
			//no connections
			notifier.sendStatus(-1);
			return "";
		} catch (IOException e){
			//parsing error
			notifier.sendStatus(-1);
			return "";
		}

    if (render == null) {
			notifier.sendStatus(-1);
			this.result = "";
			return this.result;
		}

    this.result = renderer.buildHtml(render);

		notifier.sendStatus(70);

		return this.result;
	}

  /**
   * Sends the result of the load to the registered listener.
   */
	public void deliverString(String data) {
    // Once the loader is reset, late results are dropped rather than cached or delivered.
    if (isReset()) {
        return;
    }
    this.result = data;
    super.deliverResult(data);
  }

  @Override
  public void deliverResult(String data) {
    deliverString(data);
  }

  @Override
  public String loadInBackground() {
      return loadContent();
  }

  @Override
  protected void onReset() {
      super.onReset();
      // Ensure the loader is stopped
      onStopLoading();
      // Clearing the cache forces a fresh load on the next start.
      this.result = null;
  }

  /**
   * Handles a request to start the Loader.
   */
  @Override
  protected void onStartLoading() {
      // A failed load still delivers "", which is non-null, so a later start redelivers that empty
      // page and reloads only when takeContentChanged reports a change.
      if (this.result != null) {
          deliverString(this.result);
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
