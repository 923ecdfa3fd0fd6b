package net.r401.mediawiki.browser.activity;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import net.r401.android.common.AppLog;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.parser.MediaWikiApi;
import net.r401.mediawiki.browser.database.StatusBroadcaster;

/**
 * Web view client. Reports load completion and passes in-site links to the activity.
 */
class ArticleClient extends WebViewClient {
    final ArticleFragment owner;

    ArticleClient(ArticleFragment owner) {
        super();
        this.owner = owner;
    }

    /**
     * Report that page loading is complete.
     */
    @Override
    public void onPageFinished(WebView view, String url)
    {
        StatusBroadcaster mediaLoadStatus = new StatusBroadcaster(
            owner.activity.getApplicationContext(),
            "WV_LOADER",
            "LOADING"
        );
        mediaLoadStatus.sendStatus(100);
    }

    /**
     * Link loader, redirect handler. Verify content URL
     * still belong to the trusted domain.
     * @param view
     * @param url Requested URL.
     * @return true if trusted domain, else false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Following a link clears the archive key, so the next page is not loaded from an offline
        // copy.
        owner.site.setRedirectFrom(null);

        PageLink s = MediaWikiApi.getNewKeyword(url, owner.site);

        AppLog.log(ArticleFragment.TAG, "MOVE wv " + s.getTitle() + " ## " + s.getUrl() + " ## " + owner.site.site.getBaseUrl());

        // In-site links go to the activity as a new page and the WebView skips its own load. Other
        // links return false and the WebView loads them itself.
        if (isInSite(s.getUrl(), owner.site.site.getBaseUrl()))
        {
            AppLog.log(ArticleFragment.TAG, "MOVE wv 1");
            owner.siteListener.onSiteSelected(s);
            return true;
        }
        AppLog.log(ArticleFragment.TAG, "MOVE wv 2");
        // External location
        return false;
    }

    /**
     * Check whether the URL's host is the site's host or a wikipedia.org host.
     */
    private static boolean isInSite(String url, String siteUrl) {
        if (url == null) return false;
        String host = Uri.parse(url).getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.US);
        // Any wikipedia.org host or subdomain counts as in-site, whatever the configured site is.
        if (host.equals("wikipedia.org") || host.endsWith(".wikipedia.org")) return true;
        if (siteUrl == null || siteUrl.isEmpty()) return false;
        String siteHost = Uri.parse(siteUrl).getHost();
        // If the site URL has no scheme, it does not parse to a host and is compared as-is.
        if (siteHost == null) siteHost = siteUrl;
        return host.equals(siteHost.toLowerCase(Locale.US));
    }
}
