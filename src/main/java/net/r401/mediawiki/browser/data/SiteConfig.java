package net.r401.mediawiki.browser.data;

/**
 * Defaults give empty URLs, main page "Main_Page" and file namespace "File".
 */
public class SiteConfig {
    private long lastUpdated;
    private String apiUrl;
    private String baseUrl;
    private String indexUrl;
    private String articlePath;
    private String mainPage;
    private String fileNamespace;
    private int namespace;


    public SiteConfig(){
        lastUpdated = 0;

        apiUrl = "";
        baseUrl = "";
        indexUrl = "";
        articlePath = "";
        mainPage = "Main_Page";
        fileNamespace = "File";
        namespace = 0;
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
        this.indexUrl = indexUrl.replaceAll("/$", "");
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    /**
     * Same single trailing-slash trim as setIndexUrl; PageLink.getFullUrl relies on it to avoid
     * "//".
     */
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
}
