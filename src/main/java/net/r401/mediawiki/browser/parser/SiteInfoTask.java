/*
 * Registers a wiki from its address in the background. doInBackground passes the site URL to
 * loadSite, which records it and its scheme; fetchSiteInfo then finds the API and reads the site's
 * metadata, the result is stored in CacheDatabase, and the favicon is saved under the site's id.
 * site_url, scheme and favicon_url are shared fields set along this path, so normalizeURL and
 * saveFavicon only work after loadSite and fetchSiteInfo have filled them. Failures go out on the
 * "SITE_LOADER"/"SE_LOADING" broadcaster as -1 or -2, and success sends the site id.
 */
package net.r401.mediawiki.browser.parser;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.android.common.AppLog;
import net.r401.android.common.Util;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.database.CacheDatabase;
import net.r401.mediawiki.browser.database.ImageCache;
import net.r401.mediawiki.browser.database.StatusBroadcaster;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SiteInfoTask extends AsyncTask<String, Void, PageLink> {

	private static final String TAG = SiteInfoTask.class.getSimpleName();

	private Context context;
	private StatusBroadcaster notifier;
	private CacheDatabase store;
	private long siteId;

	// site attributes
	private String favicon_url;
	private String site_url;
	private String scheme;

	public SiteInfoTask(Context context, CacheDatabase store, long siteid) {
        this.context = context;
        this.store = store;
        this.siteId = siteid;
        this.notifier = new StatusBroadcaster(this.context,
                "SITE_LOADER", "SE_LOADING");
    }

	/**
	 * Returns 0 without MobileFrontend. With it, a mobile-format parse of Main_Page that yields a
	 * non-empty result element gives 2, otherwise 1, and a failed fetch also falls back to 0.
	 */
	private int checkIfMobile(int is_mfapi, String api_url) {
		try {
			if (is_mfapi != 0 && !fetchDocument(api_url + "api.php?disabletoc&mainpage&action=parse&mobileformat=html&prop=text&format=xml&page=Main_Page").select("result").toString().isEmpty())
				return 2;//mobile only api only mainpage available
			else if (is_mfapi != 0)
				return 1;//mobile only api enabled and works
		} catch (IOException e) {
		}
		return 0;
	}

	/**
	 * Success means the downloaded bytes were written to the image directory under the site id and
	 * decode as a bitmap. The response status is not checked, so an error page is written but
	 * fails the decode and returns false.
	 */
	private Boolean downloadFavicon(long fileName, String favicon_url) {
		Response response;
		try {
			response = httpGet(favicon_url);
			//a missing response counts as a failed download
			if(response == null)
				throw new IOException();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (HttpStatusException e) {
			e.printStackTrace();
			return false;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try (FileOutputStream out = new FileOutputStream(new File(Util.getImageDir(context) + "/" + fileName))) {
			out.write(response.body().bytes());
		} catch(NullPointerException e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return BitmapFactory.decodeFile(Util.getImageDir(context) + "/" + fileName) != null;
	}

	/**
	 * Keeps everything up to the last slash before "api.php", so ".../w/api.php?action=rsd" gives
	 * ".../w/". A string without "api.php" keeps "" even if the fetch below succeeds.
	 */
	private String extractApiURL(String api_url) {
		if (api_url.isEmpty())
			return "";

		String proper_api_url = "";
		Matcher apiMatcher = Pattern.compile("^(.*/)api.php").matcher(api_url);
		if (apiMatcher.find())
			proper_api_url = apiMatcher.group(1);

		try {
			// fetchDocument throws when the endpoint can't be reached or answers with an error
			// status, which rejects it.
			if (fetchDocument(api_url) == null)
				proper_api_url = "";
		} catch (IOException e) {
			e.printStackTrace();
			proper_api_url = "";
		}

		return proper_api_url;
	}

	private String normalizeSiteURL(String api_url, String api_path) {
		// Joins server and article path and removes the "/$1" placeholder, so "/wiki/$1" leaves
		// the server followed by "/wiki".
		return (api_url + api_path).replace("/$1", "");
	}

	private void saveFavicon(long icon_id) {
        File directory = new File(Util.getImageDir(context));
        if (!directory.exists())
            directory.mkdir();
        // Falls back in order: the page's own icon, then a public favicon lookup service for its
        // host, then the bundled default icon.
        if(!downloadFavicon(icon_id, favicon_url))
            if (!downloadFavicon(icon_id, buildFaviconURL(favicon_url)))
                ImageCache.cacheIcon(context, icon_id, "default");
	}

	private String buildFaviconURL(String domain) {
		// The regex keeps only the host, dropping scheme, port and path; a string that is not an
		// http or https URL is appended whole.
		return "http://www.google.com/s2/favicons?domain=" + domain.replaceAll("https?://([^:/]+).*", "$1");
	}

	private String normalizeURL(String path) {
        // A protocol-relative "//host/icon" gets the site's scheme. A root path such as
        // "/favicon.ico" is appended to site_url without its leading slash, so site_url is
        // expected to end with "/". Anything else is returned as is.
        Matcher fixStartSlash = Pattern.compile("^//").matcher(path);
        if (fixStartSlash.find())
            path = prefixScheme(path);
        else {
            Matcher fixStartSlashS = Pattern.compile("^/(.*)").matcher(path);
            if (fixStartSlashS.find())
                path = site_url + fixStartSlashS.group(1);
		}
		return path;
	}

	private String normalizeTitle(String title) {
		String name = title.replaceAll("Special:MyLanguage/","");
		// An empty main page title falls back to "Main_Page"; spaces become underscores.
		name = name.isEmpty() ? "Main_Page" : name.replaceAll(" ", "_");
		return name;
	}

	private String prefixScheme(String url) {
		// Only URLs with no "http" anywhere get the scheme set by loadSite.
		return !url.contains("http") ? scheme + url : url;
	}

	private Response httpGet(String url) {
		Response response = null;

		AppLog.log(TAG, "http_get "+url);
		Request request = new Request.Builder()
				  .url(url)
				  .get()
				  .build();
		OkHttpClient client = new OkHttpClient();

		try {
			// Any exception yields null; a response with an error status is still returned as is.
			response = client.newCall(request).execute();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response;
	}

	private Document fetchDocument(String url) throws IOException {

		AppLog.log(TAG, "QQ "+url);

		String html = "";
		try {
			 Response response = httpGet(url);
			 //a missing response or an error status fails the fetch
			 if(response == null)
				 throw new IOException();
			 else if (!response.isSuccessful()) {
				 // The body is closed before throwing; HttpStatusException is an IOException, so
				 // callers handle it together with other I/O failures.
				 response.body().close();
				 throw new HttpStatusException("HTTP error fetching URL", response.code(), url);
			 } else
				 html = response.body().string();

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		return Jsoup.parseBodyFragment(html);
	}

	public PageLink fetchSiteInfo() {
		PageLink fetchedPage = new PageLink();

		try {
			// The API is looked for in three places: the page head's EditURI link, then site_url +
			// "api.php", then site_url + "w/api.php". The first one that both matches and fetches
			// wins.
			Document docHead = fetchDocument(site_url);

			//api announced by the page head
			Elements head_elements = docHead.select("link[rel=EditURI]");
			String api_url = head_elements.attr("href");

			api_url = extractApiURL(api_url);

			//mediawiki main api
			if (api_url.isEmpty())
				api_url = extractApiURL(site_url+"api.php");

			//api in subdirectory of wiki instance
			if (api_url.isEmpty())
				api_url = extractApiURL(site_url+"w/api.php");

			if (api_url.isEmpty()) {
				notifier.sendStatus(-1);
				return null;
			}

			Elements icon_elements = docHead.select("link[rel=shortcut icon]");

			//Fix url if its not absolute
			String icon_url = icon_elements.attr("href");

			favicon_url = normalizeURL(icon_url);

			Document docApi = fetchDocument(api_url + "api.php?action=query&meta=siteinfo&siprop=" + URLEncoder.encode("general|namespaces|namespacealiases|statistics|extensions","UTF-8") + "&format=xml");

			//site attributes
			String title = docApi.select("general").attr("sitename");

			//main page title
			String name = normalizeTitle(docApi.select("general").attr("mainpage"));

			String path = docApi.select("general").attr("articlepath");
			String base = docApi.select("general").attr("server");
			String wiki_url = normalizeSiteURL(base, path);

			String nsfile = docApi.select("ns[canonical=File]").text();

			int is_mfapi = docApi.select("ext[name=MobileFrontend]").isEmpty() ? 0 : 1;
			is_mfapi = checkIfMobile(is_mfapi, api_url);

			AppLog.log("MINFO", "QQ favicon_url " + favicon_url);
			AppLog.log("MINFO", "QQ api_url " + api_url);
			AppLog.log("MINFO", "QQ title " + title);
			AppLog.log("MINFO", "QQ name " + name);
			AppLog.log("MINFO", "QQ wiki_url " + wiki_url);
			AppLog.log("MINFO", "QQ nsfile " + nsfile);
			AppLog.log("MINFO", "QQ is_mobile " + is_mfapi);

			// Missing fields only broadcast -1; the page is still filled and returned.
			if(icon_url.isEmpty() || api_url.isEmpty() || wiki_url.isEmpty() || name.isEmpty() || nsfile.isEmpty()) {
				notifier.sendStatus(-1);
			}

			//page info
			fetchedPage.setTitle(name);

			//site info
			fetchedPage.site.setName(title);
			fetchedPage.site.setApiUrl(api_url);
			fetchedPage.site.setBaseUrl(site_url);
			fetchedPage.site.setArticlePath(wiki_url);
			fetchedPage.site.setFileNamespace(nsfile);
			fetchedPage.site.setMobile(is_mfapi);

		} catch (SocketTimeoutException e) {
			// Timeouts, HTTP errors and other I/O failures all broadcast -2 and return null.
			notifier.sendStatus(-2);
			e.printStackTrace();
			return null;
		} catch (HttpStatusException e) {
			notifier.sendStatus(-2);
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			notifier.sendStatus(-2);
			e.printStackTrace();
			return null;
		}

		return fetchedPage;
	}

	protected PageLink loadSite(String... params) {

        PageLink result;

        site_url = params[0];
		// "http:" is checked first; "https:" does not contain it, so secure addresses reach the
		// second branch.
		if(site_url.contains("http:"))
			scheme = "http:";
        else if (site_url.contains("https:"))
            scheme = "https:";

        result = fetchSiteInfo();

		//stop on error
		if(result == null)
            return result;

        result.site.setId(siteId);
        store.storeSite(result);

        //fetch inserted id
        if(siteId == 0)
            result = store.getSiteByUrl(site_url);

        saveFavicon(result.site.getId());

        return result;
	}

	protected void publishSite(PageLink result) {
		super.onPostExecute(result);
        // Every null result has already sent -1 or -2 from fetchSiteInfo, so nothing more is sent
        // here.
        if(result != null)
		    notifier.sendStatus((int)result.site.getId());
	}

    @Override
    protected PageLink doInBackground(String... params) {
        return loadSite(params);
    }

    @Override
    protected void onPostExecute(PageLink result) {
        publishSite(result);
    }
}
