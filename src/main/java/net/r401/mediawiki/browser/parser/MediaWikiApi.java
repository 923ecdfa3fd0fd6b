/*
 * Talks to a MediaWiki api.php endpoint through Retrofit interfaces and maps the JSON replies into
 * the nested result classes. It also holds static helpers that turn a link URL into an article
 * title and classify pages. Each request method calls initAdapter first, then creates the matching
 * interface and runs the call synchronously on the calling thread. getIndexRenderPage bypasses
 * Retrofit: it fetches rendered HTML from index.php with a plain OkHttpClient and retries on
 * failure.
 */
package net.r401.mediawiki.browser.parser;

import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.android.common.AppLog;
import net.r401.android.common.Util;
import net.r401.mediawiki.browser.data.PageLink;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

/**
 * Each request method rebuilds the REST adapter, so calls do not share one client instance; all
 * of them share one 5 MiB "api" disk cache.
 */
public class MediaWikiApi {

    private static final String TAG = MediaWikiApi.class.getSimpleName();

    private Context mContext;
    private String mApiUrl;

    //Nimmt als Konstruktor den Kontext mit
    public MediaWikiApi(Context context, String mApiUrl){
        this.mContext = context;
        this.mApiUrl = mApiUrl;
    }
    // for REST Adapter
    private RestAdapter mAdapter = null;

    // Shared by all instances, as two caches on one directory would write the same journal.
    private static Cache cache;

    /**
     * search fills srlimit and sroffset to page through hits 40 at a time.
     */
    public interface RetrofitSearch {
        /**
         * max-stale=1800 lets the cache answer with a stored response up to 1800 seconds past its
         * freshness, so repeats within that window can skip the network.
         */
        @Headers("Cache-Control: max-stale=1800")
        @GET("/api.php?action=query&list=search&srprop=timestamp&format=json")
        SearchResult results(
                @Query("srsearch") String text,
                @Query("srlimit") int limit,
                @Query("sroffset") int offset
        );
    }

    /**
     * Sends action, prop, format and page as query parameters after the fixed disabletoc and
     * mainpage flags; page() fills them with parse, text and json.
     */
    public interface RetrofitPage {
        @Headers("Cache-Control: max-stale=1800")
        @GET("/api.php?disabletoc&mainpage")
        Page results(
                @Query("action") String action,
                @Query("prop") String prop,
                @Query("format") String format,
                @Query("page") String page
        );
    }

    /**
     * The same request plus mobileformat, which pageMobile sets to html or mainpage.
     */
    public interface RetrofitPageMobile {
        @Headers("Cache-Control: max-stale=1800")
        @GET("/api.php?disabletoc&mainpage")
        Page results(
                @Query("action") String action,
                @Query("mobileformat") String mobileformat,
                @Query("prop") String prop,
                @Query("format") String format,
                @Query("page") String page
        );
    }

    /**
     * rclimit=40 caps the reply at 40 entries; recent() passes the rcprop value.
     */
    public interface RetrofitRecent {
        @Headers("Cache-Control: max-stale=1800")
        @GET("/api.php?action=query&list=recentchanges&rclimit=40&format=json")
        RecentResult results(
                @Query("rcprop") String rcprop
        );
    }

    /**
     * The reply is read as a bare JSON array, so the raw List comes back and openSearch unpacks it
     * by position.
     */
    public interface RetrofitOpenSearch {
        @Headers("Cache-Control: max-stale=1800")
        @GET("/api.php?action=opensearch&format=json")
        List results(
                @Query("search") String search
        );
    }

    /**
     * Filled from the array positions: element 0 is the title, 1 the names, 2 the descriptions and
     * 3 the urls.
     */
    static
    public class OpenSearchResult {
        public String title;
        public List<String> names;
        public List<String> descriptions;
        public List<String> urls;
    }

    static
    public class Text {
        /**
         * The API puts the HTML under the key "*", mapped here to content.
         */
        @SerializedName("*")
        public String content = null;

        public Text() {
        }

        Text(String content) {
            this.content = content;
        }
    }

    static
    public class Parse {
        public String title;
        public Text text;
        public Text headhtml;

        /**
         * A Parse made here has an empty title and Text objects whose content is null.
         */
        Parse() {
            title = "";
            text = new Text();
            headhtml = new Text();
        }

        Parse(String title, String text, Text headhtml) {
            this.title = title;
            this.text = new Text(text);
            this.headhtml = headhtml;
        }

        Parse(String title, Text text, Text headhtml) {
            this.title = title;
            this.text = text;
            this.headhtml = headhtml;
        }
    }

    static
    public class Result {
        @SerializedName("*")
        public String content;
    }

    static
    public class Warnings {
        public Result result;

        Warnings() {
            this.result = new Result();
        }

        Warnings(Result result) {
            this.result = result;
        }
    }

    static
    public class Page {
        public Parse parse;
        public Warnings warnings;

        /**
         * Gson can build a Page through this no-argument constructor, so parse and warnings keep
         * these non-null defaults when the JSON omits them.
         */
        Page() {
            parse = new Parse();
            warnings = new Warnings();
        }

        Page(Parse parse) {
            this.parse = parse;
        }

        Page(Warnings warnings, Parse parse) {
            this.warnings = warnings;
            this.parse = parse;
        }
    }

    static
    public class Search {
        public int ns;
        public String title;
        public String timestamp;

        Search(int ns, String title, String timestamp) {
            this.ns = ns;
            this.title = title;
            this.timestamp = timestamp;
        }
    }

    static
    public class Searchinfo {
        /**
         * Stays 0 when the reply has no searchinfo; search then substitutes the number of hits
         * returned.
         */
        public int totalhits = 0;

        Searchinfo() {

        }
    }

    static
    public class Recent {
        public String type;
        public int ns;
        public String title;
        public String timestamp;

        Recent(String type, int ns, String title, String timestamp) {
            this.type = type;
            this.ns = ns;
            this.title = title;
            this.timestamp = timestamp;
        }
    }

    static
    public class QueryRes {
        Searchinfo searchinfo = new Searchinfo();
        ArrayList<MediaWikiApi.Search> search = new ArrayList<MediaWikiApi.Search>();

        QueryRes() {
        }
    }

    static
    public class SearchResult {
        public QueryRes query;
    }

    static
    public class RecentChanges {
        ArrayList<MediaWikiApi.Recent> recentchanges = new ArrayList<MediaWikiApi.Recent>();

        RecentChanges() {
        }
    }

    static
    public class RecentResult {
        public RecentChanges query;
    }

    private void initAdapter()
            throws IOException {
        // Adds the app's User-Agent to each request made through this adapter.
        final RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("User-Agent", Util.userAgentName());
            }
        };

        String cacheName = "api";

        OkHttpClient okHttpClient = new OkHttpClient();
        File httpCacheDirectory = new File(mContext.getCacheDir(), cacheName);
        int cacheSize = 5 * 1024 * 1024; // 5 MiB
        // Locked on the class because cache is static and several instances may initialise at
        // once. A new Cache is made only on first use or when the directory differs, so later
        // calls reuse the same one.
        synchronized (MediaWikiApi.class) {
            if (cache == null || !cache.getDirectory().equals(httpCacheDirectory))
                cache = new Cache(httpCacheDirectory, cacheSize);
        }
        okHttpClient.setCache(cache);

        mAdapter = new RestAdapter.Builder()
                .setEndpoint(mApiUrl)
                .setRequestInterceptor(requestInterceptor)
                .setClient(new OkClient(okHttpClient))
                .build();
        // FULL logging prints the headers and bodies of each request and response.
        mAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
    }

    /**
     * Installs Android's HttpResponseCache, 10 MiB in the cache directory's "http" folder, through
     * reflection, so no compile-time reference to that class is needed. Any exception, including a
     * missing class or method, returns false.
     */
    public static Boolean enableHttpResponseCache(Context context) {
        try {
            long httpCacheSize = 10 * 1024 * 1024;
            File httpCacheDir = new File(context.getCacheDir(), "http");
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
            return true;
        } catch (Exception httpResponseCacheNotAvailable) {
            return false;
        }
    }

    public OpenSearchResult openSearch(final String text)
            throws IOException {

        initAdapter();

        RetrofitOpenSearch retrofitOpenSearch = mAdapter.create(RetrofitOpenSearch.class);
        List list = retrofitOpenSearch.results(text);
        OpenSearchResult result = new OpenSearchResult();
        // An empty array still yields one empty string in each list, so index 0 of every list
        // exists.
        if (list.size() == 0) {
            result = new OpenSearchResult();
            result.title = "";
            result.names = new ArrayList<String>();
            result.names.add("");
            result.descriptions = new ArrayList<String>();
            result.descriptions.add("");
            result.urls = new ArrayList<String>();
            result.urls.add("");
        } else {
            // An array of length 1 leaves every field null. The casts rely on Gson decoding
            // untyped nested arrays as ArrayList.
            if (list.size() > 1) {
                result.title = list.get(0).toString();
                result.names = (ArrayList<String>) list.get(1);
            }
            if (list.size() > 2) {
                result.descriptions = (ArrayList<String>) list.get(2);
            }
            if (list.size() > 3) {
                result.urls = (ArrayList<String>) list.get(3);
            }
        }
        return result;
    }

    public Page page(final String text)
            throws IOException {

        initAdapter();

        RetrofitPage retrofitPage = mAdapter.create(RetrofitPage.class);
        return retrofitPage.results("parse", "text", "json", text);
    }

    public Page pageMobile(final String text, Boolean useMobile)
            throws IOException {

        initAdapter();

        RetrofitPageMobile retrofitPage = mAdapter.create(RetrofitPageMobile.class);
        // useMobile true sends mobileformat=html, and false sends mobileformat=mainpage.
        return retrofitPage.results("parse", useMobile ? "html" : "mainpage", "text", "json", text);
    }

    public SearchResult search(final String text, int page)
            throws IOException {

        initAdapter();

        RetrofitSearch retrofitSearch = mAdapter.create(RetrofitSearch.class);
        // Pages are 40 hits wide, so page 0 uses offset 0 and page 2 uses offset 80.
        final SearchResult query = retrofitSearch.results(text, 40, 40 * page);
        if (query == null) {
            // This SearchResult has a null query field, so callers need to check it.
            return new SearchResult();
        } else {
            // When the API reports zero total hits, the count becomes the size of this page's
            // list, so a reported 0 with 7 results gives 7. This step expects query and searchinfo
            // to be present.
            if (query.query.searchinfo.totalhits == 0) {
                query.query.searchinfo.totalhits = query.query.search.size();
            }
            return query;
        }
    }

    public RecentResult recent()
            throws IOException {

        initAdapter();

        RetrofitRecent retrofitRecent = mAdapter.create(RetrofitRecent.class);
        RecentResult res = retrofitRecent.results("title|flags|timestamp");
        if (res == null) {
            return new RecentResult();
        } else
            return res;
    }

    /**
     * Strip any query info away: http://example.com/page?action=edit -> http://example.com/page
     */
    public static String deleteQuery(String url) {
        // Needs at least one character after "?": "a?b=1" becomes "a", while "a?" is left
        // unchanged.
        return url.replaceAll("\\?.+", "");
    }

    /**
     * Returns the URL-decoded value of the first title= parameter, read up to the next "&", or
     * null when there is none. For example "?title=Foo%20bar&x=1" gives "Foo bar".
     */
    public static String typeGetParam(String url) {
        String title = null;
        Pattern p = Pattern.compile("title=([^&]+)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            try {
                title = URLDecoder.decode(m.group(1), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return title;
    }

    public static String typeSlash(String url, String articlePath) {
        String title = null;

        // Removes every occurrence of articlePath plus "/", so a URL outside the article path
        // comes back whole and decoded rather than null.
        title = url.replace(articlePath + "/", "");
        try {
            title = URLDecoder.decode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            title = null;
        }
        return title;
    }

    // return the article title from a title= parameter or from the path below the article path
    public static String getUrl2Title(String u, String articlePath) {
        // With articlePath P and url P + "/Foo_bar?oldid=5", there is no title= parameter, so
        // typeSlash gives "Foo_bar?oldid=5" and deleteQuery reduces it to "Foo_bar".
        String title = null;

        String paramTitle = typeGetParam(u);
        if (paramTitle != null)
            title = deleteQuery(paramTitle);
        else {
            final String pathTitle = typeSlash(u, articlePath);
            if (pathTitle != null)
                title = deleteQuery(pathTitle);
        }

        return title;
    }

    // builds a copy of the given link pointing to the url; the title is only kept for article links
    public static PageLink getNewKeyword(String url, PageLink link) {
        String url2Title = getUrl2Title(url, link.site.getArticlePath());
        PageLink newLink = new PageLink();
        newLink.copyFrom(link);
        if (url2Title == null) {
            newLink.setTitle("");
            newLink.setUrl(url);
        } else if (!url.contains("action=edit") && !url.contains("redlink=1")) {
            // Mobile Wikipedia hosts keep the title without the base URL check.
            if (url.contains(".m.wikipedia.org")) {
                newLink.setTitle(url2Title);
                newLink.setUrl(url);
            } else if (url.contains(link.site.getBaseUrl()) && !url2Title.isEmpty()) {
                newLink.setTitle(url2Title);
                newLink.setUrl(url);
            } else {
                newLink.setTitle("");
                newLink.setUrl(url);
            }
        } else {
            newLink.setTitle("");
            newLink.setUrl(url);
        }
        return newLink;
    }

    public static int type(PageLink page) {
        final int MAIN_PAGE = 1;
        final int PLAIN_PAGE = 2;
        final int END_WITH_SPECIAL_PAGE = 3;
        AppLog.log(TAG, "CALL type: " + page.getTitle() + " " + page.site.getMainPage() +" "+ page.site.getApiUrl());

        int pageType;
        // With the defaults, "Main_Page" gives 1, "Foo" gives 2, and "" or "File:X.png" gives 3. A
        // title with the site's own fileNamespace prefix also gives 3. The isEmpty guard stops an
        // empty namespace from testing contains(":"), which would mark every title containing a
        // colon as 3.
        if (!page.getTitle().equals("")
                && !page.getTitle().contains("File:")
                && (page.site.getFileNamespace().isEmpty() || !page.getTitle().contains(page.site.getFileNamespace() + ":"))
                ) {
            if (page.getTitle().equals(page.site.getMainPage()))
                pageType = MAIN_PAGE;
            else
                pageType = PLAIN_PAGE;
        } else {
            pageType = END_WITH_SPECIAL_PAGE;
        }

        return pageType;
    }

    public String getIndexRenderPage(String baseUrl, final String title)
    {
        // Uri.encode percent-encodes the title, so a space becomes %20 rather than the "+" that
        // getFullUrl produces.
        final String refreshUrl = baseUrl + "/index.php?action=render&title=" + Uri.encode(title);
        AppLog.log(TAG, "ACCESS " + refreshUrl);
        URL url;

        String html = "";
        try {
            url = new URL(refreshUrl);
        } catch (MalformedURLException e) {
            return html;
        }

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // A fresh client that does not use the api disk cache.
        OkHttpClient client = new OkHttpClient();

        // Makes up to three attempts. A non-200 status waits 3 seconds before the next try, while
        // an IOException retries at once. After three failures the literal "ERROR NULL" is
        // returned, unlike the empty string for a malformed URL.
        for (int tries=0; tries < 3; tries++) {
            try {
                Response response = client.newCall(request).execute();

                if (response.code() == 200) {
                    html = response.body().string();
                    response.body().close();
                    return html;
                } else {
                    AppLog.log("ERROR / HTTP STATUS: " + response.code());
                    response.body().close();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "ERROR NULL";
    }
}
