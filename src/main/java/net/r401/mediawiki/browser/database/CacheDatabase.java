package net.r401.mediawiki.browser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import net.r401.mediawiki.browser.data.PageLink;

/**
 * Sites, history, marks and archived pages. History and marks share the urlcache table, told
 * apart by its mark column; list rows come back with their site's fields.
 */
public class CacheDatabase extends SQLiteOpenHelper {

    private static final String NAME = "cache.db";
    private static final int VERSION = 1;
    /**
     * Rows per list page. Queries fetch one more row to learn whether a next page exists.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Kept as a long so that days * DAY in deleteOldHistory stays long: 30 days is 2,592,000,000
     * ms, past int's 2,147,483,647.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Eleven columns, in the order readSite reads them from its start index: id at +0 through
     * drawer at +9, then preset at +10.
     */
    private static final String SITE_COLUMNS = "site.id, site.name, site.url, site.api_url, site.article_path, "
            + "site.main_page, site.file_ns, site.mobile, site.language, site.drawer, site.preset";
    /**
     * Columns 0 to 2 are url, title and ts, so readPages reads the site from index 3. The first
     * argument is the mark: "1" for marks, "0" for history.
     */
    private static final String PAGE_QUERY = "SELECT urlcache.url, urlcache.title, urlcache.ts, " + SITE_COLUMNS
            + " FROM urlcache JOIN site ON urlcache.site_id = site.id WHERE urlcache.mark = ?";

    public CacheDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Creates what is missing: the tables, and the preset sites, which are locked.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade and upgradeIfNeeded run this again on a filled database
        // without error.
        db.execSQL("CREATE TABLE IF NOT EXISTS site (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT, "
                + "api_url TEXT, article_path TEXT, main_page TEXT, file_ns TEXT, mobile INTEGER, "
                + "language TEXT, drawer INTEGER, preset INTEGER)");
        // The key (url, mark) lets one URL be in the history and the marks at once. Saving either
        // again replaces only that row.
        db.execSQL("CREATE TABLE IF NOT EXISTS urlcache (url TEXT, mark INTEGER, title TEXT, site_id INTEGER, "
                + "ts INTEGER, PRIMARY KEY (url, mark))");
        db.execSQL("CREATE TABLE IF NOT EXISTS archive (file TEXT PRIMARY KEY, name TEXT, site_id INTEGER, ts INTEGER)");

        // The fixed id 1 with CONFLICT_IGNORE keeps an existing row 1 untouched on every rerun,
        // edits included. If row 1 was deleted, the next run inserts it again.
        ContentValues wikipedia = new ContentValues();
        wikipedia.put("id", 1);
        wikipedia.put("name", "Wikipedia");
        wikipedia.put("url", "https://en.wikipedia.org/");
        wikipedia.put("api_url", "https://en.wikipedia.org/w/");
        wikipedia.put("article_path", "https://en.wikipedia.org/wiki");
        wikipedia.put("main_page", "Main_Page");
        wikipedia.put("file_ns", "File");
        wikipedia.put("mobile", 0);
        wikipedia.put("language", "en");
        wikipedia.put("drawer", 1);
        wikipedia.put("preset", 1);
        db.insertWithOnConflict("site", null, wikipedia, SQLiteDatabase.CONFLICT_IGNORE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only adds what is missing; no table is dropped or altered.
        onCreate(db);
    }

    public void upgradeIfNeeded() {
        // Opening the writable database may itself run onCreate or onUpgrade before this call
        // does.
        onCreate(getWritableDatabase());
    }

    /**
     * A site stored again under the URL of an existing one is surplus: the first row stays.
     */
    public void deleteExcessSites() {
        // Keeps the lowest id for each url: ids 3 and 7 with one url leave 3. Rows with a NULL url
        // form one group, so only the lowest of them stays.
        getWritableDatabase().execSQL("DELETE FROM site WHERE id NOT IN (SELECT MIN(id) FROM site GROUP BY url)");
    }

    public boolean isLocked() {
        // Reports only whether the calling thread holds the connection; other threads' use does
        // not count.
        return getWritableDatabase().isDbLockedByCurrentThread();
    }

    public ArrayList<PageLink> getSites() {
        return readSites("SELECT " + SITE_COLUMNS + " FROM site ORDER BY id");
    }

    public ArrayList<PageLink> getEnabledSites() {
        // Only sites with drawer = 1. getLatestSiteIndex counts positions in this list.
        return readSites("SELECT " + SITE_COLUMNS + " FROM site WHERE drawer = 1 ORDER BY id");
    }

    public PageLink getSite(long id) {
        ArrayList<PageLink> sites = readSites("SELECT " + SITE_COLUMNS + " FROM site WHERE id = ?", String.valueOf(id));
        // null when no row has the id.
        return sites.isEmpty() ? null : sites.get(0);
    }

    /**
     * The newest site stored under the URL.
     */
    public PageLink getSiteByUrl(String url) {
        // Highest id first. When a url repeats, this is the row that deleteExcessSites would
        // remove.
        ArrayList<PageLink> sites = readSites("SELECT " + SITE_COLUMNS + " FROM site WHERE url = ? ORDER BY id DESC LIMIT 1", url);
        return sites.isEmpty() ? null : sites.get(0);
    }

    /**
     * Inserts the site when its id is 0, else updates that row. The page title is the main page.
     */
    public void saveSite(PageLink link) {
        ContentValues values = new ContentValues();
        values.put("name", link.site.getName());
        values.put("url", link.site.getBaseUrl());
        values.put("api_url", link.site.getApiUrl());
        values.put("article_path", link.site.getArticlePath());
        values.put("main_page", link.getTitle());
        values.put("file_ns", link.site.getFileNamespace());
        values.put("mobile", link.site.getMobile());
        values.put("language", link.site.getLanguage());
        values.put("drawer", link.flags.getDrawerEnabled() ? 1 : 0);
        // Id 0 means not yet stored. A new row gets an AUTOINCREMENT id and preset 0. An update
        // leaves preset as stored, so a preset site stays one.
        if (link.site.getId() == 0) {
            values.put("preset", 0);
            getWritableDatabase().insert("site", null, values);
        } else {
            // An id with no row changes nothing, and nothing is inserted.
            getWritableDatabase().update("site", values, "id = ?", new String[]{String.valueOf(link.site.getId())});
        }
    }

    /**
     * Stores the site that SiteInfoTask fetched, as saveSite does; a stored row keeps its drawer
     * flag and language.
     */
    public void storeSite(PageLink link) {
        // A site not stored yet (id 0 or no row) keeps the link's own drawer flag and language.
        PageLink stored = getSite(link.site.getId());
        if (stored != null) {
            link.flags.setDrawerEnabled(stored.flags.getDrawerEnabled());
            link.site.setLanguage(stored.site.getLanguage());
        }
        saveSite(link);
    }

    public void deleteSite(long id) {
        getWritableDatabase().delete("site", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The position in getEnabledSites of the site of the newest history entry; 0 when none.
     */
    public int getLatestSiteIndex() {
        // Also 0 when the site is gone or hidden from the drawer, which points at the first
        // enabled site.
        PageLink last = getLastItem();
        if (last != null) {
            ArrayList<PageLink> sites = getEnabledSites();
            for (int i = 0; i < sites.size(); i++) {
                if (sites.get(i).site.getId() == last.site.getId())
                    return i;
            }
        }
        return 0;
    }

    public void saveHistoryOrMark(PageLink link, Boolean mark) {
        // Keyed by the link's full URL: true stores a mark, false a history entry. The mark must
        // not be null, because unboxing it throws.
        savePage(link, link.getFullUrl(), mark);
    }

    /**
     * Records the page in the history under the URL.
     */
    public void saveHistoryOrMark(PageLink link, String url) {
        savePage(link, url, false);
    }

    public void saveItem(PageLink link) {
        // Stored as a mark under the link's full URL.
        saveHistoryOrMark(link, true);
    }

    public boolean isMarked(String url) {
        // Only a mark counts; a history row for the URL does not.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM urlcache WHERE url = ? AND mark = 1", new String[]{url})) {
            return c.moveToFirst();
        }
    }

    public void unmarkUrl(String url) {
        // Removes only the mark; a history row with the same URL stays.
        getWritableDatabase().delete("urlcache", "url = ? AND mark = 1", new String[]{url});
    }

    /**
     * One page of history (marked false) or marks, with entries for the previous and next pages.
     */
    public ArrayList<PageLink> getPages(int page, Boolean marked, String keyword, String orderBy) {
        // orderBy goes into the SQL text as written, because ORDER BY takes no bound argument. A
        // column both tables have, such as url, needs its table prefix.
        String query = PAGE_QUERY;
        ArrayList<String> args = new ArrayList<>();
        args.add(marked ? "1" : "0");
        if (keyword != null && !keyword.isEmpty()) {
            query += " AND urlcache.title LIKE ?";
            // % on both ends matches the keyword anywhere in the title, and SQLite's LIKE ignores
            // ASCII case. A % or _ inside the keyword also acts as a wildcard.
            args.add("%" + keyword + "%");
        }
        // Arguments bind in list order, so the mark, then the keyword, then pageLimit's limit and
        // offset must be added in that order.
        ArrayList<PageLink> items = readPages(query + " ORDER BY " + orderBy + pageLimit(page, args), args);
        return addPageEntries(items, page, marked ? "db://mark" : "db://history");
    }

    /**
     * One page of archived pages, each with its file name in redirectFrom and the site URL
     * "file://", with entries for the previous and next pages.
     */
    public ArrayList<PageLink> getArchives(int page, String keyword, String orderBy) {
        // Columns 0 to 2 are file, name and ts, matching readPages' key, title and time.
        String query = "SELECT archive.file, archive.name, archive.ts, " + SITE_COLUMNS
                + " FROM archive JOIN site ON archive.site_id = site.id";
        ArrayList<String> args = new ArrayList<>();
        if (keyword != null && !keyword.isEmpty()) {
            query += " WHERE archive.name LIKE ?";
            args.add("%" + keyword + "%");
        }
        ArrayList<PageLink> items = readPages(query + " ORDER BY " + orderBy + pageLimit(page, args), args);
        for (PageLink item : items) {
            item.setRedirectFrom(item.getUrl());
            item.site.setBaseUrl("file://");
        }
        return addPageEntries(items, page, "file://");
    }

    public void saveArchive(PageLink link, String fileName) {
        ContentValues values = new ContentValues();
        values.put("file", fileName);
        values.put("name", link.getTitle());
        values.put("site_id", link.site.getId());
        values.put("ts", System.currentTimeMillis());
        // Saving the same file again replaces its name, site and time instead of failing.
        getWritableDatabase().insertWithOnConflict("archive", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteArchive(String fileName) {
        // Only the row goes; files on disk are left to the caller.
        getWritableDatabase().delete("archive", "file = ?", new String[]{fileName});
    }

    /**
     * The newest history entry, or null.
     */
    public PageLink getLastItem() {
        return getHistoryItem(0);
    }

    /**
     * The history entry shown before the newest one, or null.
     */
    public PageLink getPreviousItem() {
        // Offset 1 in the same order that getLastItem uses.
        return getHistoryItem(1);
    }

    /**
     * Clears the history; marks stay.
     */
    public void resetHistory() {
        getWritableDatabase().delete("urlcache", "mark = 0", null);
    }

    /**
     * Drops history older than the days given; marks stay.
     */
    public void deleteOldHistory(int days) {
        // With days 7 the limit is 604,800,000 ms before now; a row with ts exactly at the limit
        // stays.
        long limit = System.currentTimeMillis() - days * DAY;
        getWritableDatabase().delete("urlcache", "mark = 0 AND ts < ?", new String[]{String.valueOf(limit)});
    }

    private void savePage(PageLink link, String url, boolean mark) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("mark", mark ? 1 : 0);
        values.put("title", link.getTitle());
        values.put("site_id", link.site.getId());
        values.put("ts", System.currentTimeMillis());
        // REPLACE on (url, mark): visiting a page again moves its one history row to now and gives
        // it a new rowid, instead of adding a second row.
        getWritableDatabase().insertWithOnConflict("urlcache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private PageLink getHistoryItem(int offset) {
        ArrayList<String> args = new ArrayList<>();
        args.add("0");
        args.add(String.valueOf(offset));
        // Rows with the same ts, such as two saves within one millisecond, are ordered by the
        // later insert through rowid.
        ArrayList<PageLink> items = readPages(PAGE_QUERY + " ORDER BY urlcache.ts DESC, urlcache.rowid DESC LIMIT 1 OFFSET ?", args);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * One row more than a page, so that a next page shows.
     */
    private static String pageLimit(int page, ArrayList<String> args) {
        // Limit 31, offset page * 30: page 2 reads rows 60 to 90.
        args.add(String.valueOf(PAGE_SIZE + 1));
        args.add(String.valueOf(page * PAGE_SIZE));
        return " LIMIT ? OFFSET ?";
    }

    /**
     * Drops the row past the page and appends the " << n" and " >> n" entries, as
     * SearchResultLoader does for search results.
     */
    private static ArrayList<PageLink> addPageEntries(ArrayList<PageLink> items, int page, String url) {
        // A 31st row proves there is a next page. It is removed so that the page holds 30.
        boolean hasNext = items.size() > PAGE_SIZE;
        if (hasNext)
            items.remove(PAGE_SIZE);
        // Entry titles count pages from 1: on page 2 the back entry reads " << 2" and leads to
        // page 1.
        if (page > 0)
            items.add(pageEntry(page - 1, String.format(" << %d", page), url));
        // On page 2 the next entry reads " >> 4" and leads to page 3.
        if (hasNext)
            items.add(pageEntry(page + 1, String.format(" >> %d", page + 2), url));
        return items;
    }

    private static PageLink pageEntry(int page, String title, String url) {
        PageLink entry = new PageLink();
        // On a list row the cache flag marks a paging entry; historyIndex holds the page it loads.
        entry.flags.setCacheEnabled(true);
        entry.flags.setHistoryIndex(page);
        entry.setSourceTitle(title);
        entry.site.setBaseUrl(url);
        return entry;
    }

    /**
     * Rows of a key (URL or archive file), a title and a time, then the site columns.
     */
    private ArrayList<PageLink> readPages(String query, ArrayList<String> args) {
        ArrayList<PageLink> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(query, args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                PageLink item = readSite(c, 3);
                item.setUrl(c.getString(0));
                item.setTitle(c.getString(1));
                item.setTimestamp(c.getLong(2));
                items.add(item);
            }
        }
        return items;
    }

    private ArrayList<PageLink> readSites(String query, String... args) {
        ArrayList<PageLink> sites = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(query, args)) {
            while (c.moveToNext()) {
                PageLink site = readSite(c, 0);
                // The preset lock is a site's; on a list row the flag marks a paging entry.
                site.flags.setCacheEnabled(c.getInt(10));
                sites.add(site);
            }
        }
        return sites;
    }

    /**
     * The site columns from the index on; the title is the site's main page.
     */
    private static PageLink readSite(Cursor c, int i) {
        PageLink link = new PageLink();
        // Reads ten columns, i to i + 9, so the query must list SITE_COLUMNS from i.
        link.site.setId(c.getLong(i));
        link.site.setName(c.getString(i + 1));
        link.site.setBaseUrl(c.getString(i + 2));
        link.site.setApiUrl(c.getString(i + 3));
        link.site.setArticlePath(c.getString(i + 4));
        link.site.setMainPage(c.getString(i + 5));
        // main_page fills both the site's main page and the title, which saveSite writes back as
        // main_page. readPages then overwrites the title with the page's own.
        link.setTitle(c.getString(i + 5));
        link.site.setFileNamespace(c.getString(i + 6));
        link.site.setMobile(c.getInt(i + 7));
        link.site.setLanguage(c.getString(i + 8));
        link.flags.setDrawerEnabled(c.getInt(i + 9));
        return link;
    }
}
