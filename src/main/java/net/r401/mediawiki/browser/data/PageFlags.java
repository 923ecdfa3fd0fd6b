package net.r401.mediawiki.browser.data;

/**
 * Carries per-page switches for caching, search and drawer, plus a history index and a timestamp.
 * The int overloads treat any positive value as true and zero or a negative value as false.
 */
public class PageFlags {
    /**
     * These are boxed Booleans, so the setters that take a Boolean can store null, and the getters
     * then return null.
     */
    private Boolean cacheEnabled = false;
    private Boolean searchEnabled = false;
    private Boolean drawerEnabled = false;
    private int historyIndex = 0;
    private long timestamp = 0;
    private long revision = 0;

    public void setCacheEnabled(int flag){
        this.cacheEnabled = flag > 0;
    }

    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    public void setCacheEnabled(Boolean flag){
        this.cacheEnabled = flag;
    }

    public void setSearchEnabled(int flag){
        this.searchEnabled = flag > 0;
    }

    public void setDrawerEnabled(Boolean flag){
        this.drawerEnabled = flag;
    }

    public void setDrawerEnabled(int flag){
        this.drawerEnabled = flag > 0;
    }

    public void setHistoryIndex(int index){
        this.historyIndex = index;
    }

    public Boolean getCacheEnabled(){
        return this.cacheEnabled;
    }

    public Boolean getDrawerEnabled(){
        return this.drawerEnabled;
    }

    public int getHistoryIndex(){
        return this.historyIndex;
    }

    public long getTimestamp(){
        return this.timestamp;
    }
}
