/*
 * Describes one page link: a title, a raw url, where the link came from, an optional redirect
 * source and the SiteConfig of its wiki. getFullUrl joins the site's article path with the
 * URL-encoded title. copyFrom copies another link field by field into this object's own
 * SiteConfig, so after the copy the two links still hold separate site objects. Besides inheriting
 * PageFlags, a link also carries a separate PageFlags in flags.
 */
package net.r401.mediawiki.browser.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PageLink extends PageFlags {
    private String title = "";
    private String url = "";
    private String source;
    private String sourceTitle;
    public SiteConfig site = new SiteConfig();
    public PageFlags flags = new PageFlags();
    private String redirectFrom = null;

    public String getFullUrl(){
        String encTitle = "1";
        try
        {
            // URLEncoder applies form encoding, so a space becomes "+" and "/" becomes "%2F"; the
            // title "A b/c" with article path "/wiki" gives "/wiki/A+b%2Fc".
            encTitle = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return this.site.getArticlePath() + "/" + encTitle;
    }

    public void setRedirectFrom(String articleTitle) {
        this.redirectFrom = articleTitle;
    }

    /**
     * Neither url nor any flag state, inherited or in flags, is copied, so this object keeps its
     * own values for them.
     */
    public void copyFrom(PageLink pagelink){
        this.setTitle(pagelink.getTitle());
        this.setSourceTitle(pagelink.getSourceTitle());
        this.setSource(pagelink.getSource());
        this.setRedirectFrom(pagelink.getRedirectFrom());

        this.site.setIndexUrl(pagelink.site.getIndexUrl());
        this.site.setBaseUrl(pagelink.site.getBaseUrl());
        this.site.setArticlePath(pagelink.site.getArticlePath());
        this.site.setApiUrl(pagelink.site.getApiUrl());
        this.site.setMainPage(pagelink.site.getMainPage());
        this.site.setFileNamespace(pagelink.site.getFileNamespace());
        this.site.setLastUpdated(pagelink.site.getLastUpdated());
        this.site.setNamespace(pagelink.site.getNamespace());
        this.site.setId(pagelink.site.getId());
        this.site.setName(pagelink.site.getName());
        this.site.setMobile(pagelink.site.getMobile());
        this.site.setLanguage(pagelink.site.getLanguage());
    }

    public String getRedirectFrom() {
        return this.redirectFrom;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl(){
        return this.url;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getTitle(){
        return this.title;
    }

    public void setSource(String source) { this.source = source; }

    public String getSource() { return this.source; }

    public void setSourceTitle(String title) {
        this.sourceTitle = title;
    }

    public String getSourceTitle() {
        return this.sourceTitle;
    }
}
