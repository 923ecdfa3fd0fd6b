/*
 * Keeps the settings of one wiki site: its API, base, index and article-path URLs, the main page
 * and file namespace names, a namespace number, id, display name, mobile-API mode and language.
 * The constructor gives every field an empty or default value. The index URL and article path
 * setters strip a trailing slash, so callers can append "/" and a path without doubling it.
 * PageLink.copyFrom copies a site field by field through these accessors.
 */
package net.r401.mediawiki.browser.data;

public class SiteConfig {
    private long lastUpdated;
    private String apiUrl;
    private String baseUrl;
    private String indexUrl;
    private String articlePath;
    private String mainPage;
    private String fileNamespace;
    private int namespace;
    private long id;
    private String name;
    private int mobile;
    private String language;


    public SiteConfig(){
        lastUpdated = 0;

        apiUrl = "";
        baseUrl = "";
        indexUrl = "";
        articlePath = "";
        // MediaWikiApi.type relies on these defaults: a title equal to mainPage counts as the main
        // page, and a title containing fileNamespace plus ":" is treated like a special page.
        mainPage = "Main_Page";
        fileNamespace = "File";
        namespace = 0;
        id = 0;
        name = "";
        mobile = 0;
        language = "";
    }

    public long getLastUpdated(){
        return lastUpdated;
    }


    public void setNamespace(int ns) {
        namespace = ns;

    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }


    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getApiUrl(){
        return this.apiUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl(){
        return this.baseUrl;
    }

    public void setIndexUrl(String indexUrl){
        // The "/$" pattern removes only one trailing slash, so "/w//" becomes "/w/"; a null
        // argument throws NullPointerException.
        this.indexUrl = indexUrl.replaceAll("/$", "");
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    public void setArticlePath(String articlePath){
        this.articlePath = articlePath.replaceAll("/$", "");
    }

    public String getArticlePath(){
        return this.articlePath;
    }

    public void setMainPage(String mainPage){
        this.mainPage = mainPage;
    }

    public String getMainPage(){
        return this.mainPage;
    }

    public void setFileNamespace(String fileNamespace){
        this.fileNamespace = fileNamespace;
    }

    public String getFileNamespace(){
        return this.fileNamespace;
    }

    public int getNamespace(){
        return this.namespace;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 0 plain API, 1 mobile API, 2 mobile API for the main page only (SiteInfoTask.checkIfMobile).
     */
    public int getMobile() {
        return mobile;
    }

    public void setMobile(int mobile) {
        this.mobile = mobile;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The favicon is stored in the image directory under the site id.
     */
    public String getIconName() {
        // Returns the decimal form of the id, so id 42 gives "42".
        return String.valueOf(id);
    }
}
