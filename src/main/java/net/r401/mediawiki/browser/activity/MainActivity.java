/*
 * Runs the app's single main screen: a navigation drawer, three search views and one container
 * whose content is swapped among tagged fragments ("WEBVIEW", "SEARCH", "DB_LIST", "SITES",
 * "SITE_EDIT", "DESIGN" and an untagged home fragment), each pushed on the back stack. Fragments
 * and listeners call back through onItemSelected, onProgress and onAction with integer codes,
 * which route to the show methods. Shared state is currentPage, which every screen reads or copies
 * into; the drawer list with its computed footer index; and the Action, which records what was
 * last opened and survives recreation through the saved instance state. onCreate builds the drawer
 * from the restored Action, and onResume then reopens the screen that Action describes. The back
 * key and onPrepareOptionsMenu both choose their behavior by which tagged fragment is present or
 * visible.
 */
package net.r401.mediawiki.browser.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;

import net.r401.android.common.AppLog;
import net.r401.android.common.TrackerId;
import net.r401.android.common.Util;
import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.adapter.DrawerAdapter;
import net.r401.mediawiki.browser.data.Action;
import net.r401.mediawiki.browser.data.DisplaySettings;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.database.CacheDatabase;
import net.r401.mediawiki.browser.database.FileUtil;

public class MainActivity extends AutoHideActivity implements DatabaseProvider, SiteSelectListener, ActionListener, ActivityProvider, ItemCallback, ProgressListener {

    final static String TAG = MainActivity.class.getSimpleName();

    /**
     * onPrepareOptionsMenu makes at most one of these visible, after setMenuItemsVisible has
     * hidden all three.
     */
    SearchView webSearchView, pageSearchView, dbSearchView;

    /**
     * These references hold the result of the last lookup by tag, made in the show methods,
     * onKeyDown and onPrepareOptionsMenu, so they can be null when no fragment with that tag is
     * attached.
     */
    ItemListFragment dbListFragment;
    private SiteEditFragment siteEditFragment;
    SearchResultsFragment searchFragment;
    ArticleFragment webFragment;
    SiteListFragment sitesFragment;
    private DesignFragment designFragment;

    /**
     * Holds "font_size" and "init_version", both stored as strings and parsed when read.
     */
    private SharedPreferences preferences;

    private CacheDatabase database;
    /**
     * The page and site the activity acts on; drawer selection and code 2019 copy into the
     * existing object, while other paths replace the reference.
     */
    private PageLink currentPage;
    private DisplaySettings fontSettings;
    /**
     * Enabled sites, an optional "recent" entry and then four fixed footer entries; rebuilt after
     * each drawer selection and each site change so the "recent" entry follows the recorded drawer
     * position.
     */
    private ArrayList<PageLink> drawerItems;

    String pendingQuery;

    private Action action;
    /**
     * Index of the "recent" entry when there is one; otherwise sites.size() + 4, which equals the
     * list size and so is never a valid position. With 3 sites and no "recent" entry the list has
     * 7 items and the value is 7.
     */
    private int firstFooterIndex;

    private ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;

    private ListView drawerList;

    /**
     * When true, onPrepareOptionsMenu switches the menu to in-page search mode ahead of every
     * other screen.
     */
    Boolean pageSearchVisible = false;
    /**
     * Blocks a second alert from onAction while this is true.
     */
    Boolean dialogShown = false;

    /**
     * Builds the drawer list from the enabled sites and sets firstFooterIndex as a side effect, so
     * callers must store the result and use that index together.
     */
    private ArrayList<PageLink> buildDrawerItems() {
        ArrayList<PageLink> sites = database.getEnabledSites();

        // The "recent" entry is inserted only when the recorded position points at a real site.
        // With sites [A, B, C] and position 1 it lands at index 2, giving [A, B, recent, C, mark,
        // history, archive, site]; with position 3 no entry is added.
        if (sites.size() > 0 && action.getDrawerPosition() < sites.size()) {
            PageLink recent = new PageLink();
            recent.setTitle(getResources().getString(R.string.recent));
            recent.site.setName(getResources().getString(R.string.recent));
            recent.site.setBaseUrl("recent://");

            sites.add(action.getDrawerPosition() + 1, recent);
            firstFooterIndex = action.getDrawerPosition() + 1;
        } else
            firstFooterIndex = sites.size() + 4;

        // The four footers carry pseudo base URLs that selectDrawerItem compares against to pick
        // the list screen to open.
        PageLink mark = new PageLink();
        mark.setTitle(getResources().getString(R.string.mark));
        mark.site.setName(getResources().getString(R.string.mark));
        mark.site.setBaseUrl("db://mark");

        sites.add(mark);

        PageLink history = new PageLink();
        history.setTitle(getResources().getString(R.string.history));
        history.site.setName(getResources().getString(R.string.history));
        history.site.setBaseUrl("db://history");

        sites.add(history);

        PageLink archive = new PageLink();
        archive.setTitle(getResources().getString(R.string.archive));
        archive.site.setName(getResources().getString(R.string.archive));
        archive.site.setBaseUrl("file://");

        sites.add(archive);

        PageLink site = new PageLink();
        site.setTitle(getResources().getString(R.string.site));
        site.site.setName(getResources().getString(R.string.site));
        site.site.setBaseUrl("db://site");

        sites.add(site);

        return sites;
    }

    private void showDesignFragment(double fontSize) {
        // The panel starts from the current fontSettings size; onProgress code 2002 closes it
        // again.
        designFragment = (DesignFragment) getFragmentManager().findFragmentByTag("DESIGN");
        // A panel already shown is not stacked again.
        if (designFragment == null)
            getFragmentManager().beginTransaction()
                .add(R.id.container, DesignFragment.newInstance(fontSize), "DESIGN")
                .addToBackStack(null)
                .commit();
    }

    void selectDrawerItem(int position) {
        // A click on the "recent" entry opens the recent-changes search only when the current site
        // has a language; without one the click falls back to the first drawer item.
        if (position == firstFooterIndex && !currentPage.site.getLanguage().equals("")) {
            showRecent();
        } else {

            if (position == firstFooterIndex && currentPage.site.getLanguage().equals(""))
                position = 0;

            AppLog.debug(TAG, "DRAWER " + String.valueOf(position));

            PageLink item = drawerItems.get(position);

            // Copies into the existing object rather than replacing it, so the drawer entry itself
            // is not changed by later edits to currentPage.
            currentPage.copyFrom(item);

            setTitle(currentPage.site.getName());

            clearOverlayFragments();

            AppLog.debug(TAG, "SELECT ITEM " + currentPage.getTitle());
            AppLog.debug(TAG, "SELECT ITEM " + currentPage.site.getName());
            AppLog.debug(TAG, "SELECT ITEM " + currentPage.site.getLanguage());
            AppLog.debug(TAG, "SELECT ITEM " + currentPage.site.getArticlePath());
            AppLog.debug(TAG, "SELECT ITEM " + currentPage.site.getApiUrl());
            AppLog.debug(TAG, "SELECT ITEM " + currentPage.site.getBaseUrl());

            // The recorded position ignores the "recent" entry: positions after it shift down by
            // one. With "recent" at 2, a click on index 3 records 2, and the next rebuild puts
            // "recent" right after that site again.
            if (position < firstFooterIndex)
                action.openDrawer(position);
            else
                action.openDrawer(position - 1);

            // The footer entries are told apart by base URL; anything else is treated as a site
            // and opened as a web page.
            if (currentPage.site.getBaseUrl().equals("db://mark"))
                showDbList(2007, 0);
            else if (currentPage.site.getBaseUrl().equals("db://history"))
                showDbList(2006, 0);
            else if (currentPage.site.getBaseUrl().equals("file://")) {
                showDbList(2005, 0);
                // The archive list records drawer position 0, overriding the position just
                // recorded above.
                action.openDrawer(0);
            } else if (currentPage.site.getBaseUrl().equals("db://site"))
                showSites();
            else
                showWebPage(currentPage, false);

            AppLog.debug(TAG, "DRAWER CLOSE : " + currentPage.site.getApiUrl());

            // Rebuilt after the new position is recorded, since buildDrawerItems places the
            // "recent" entry from it.
            drawerItems = buildDrawerItems();

            DrawerAdapter adapter = new DrawerAdapter(this, drawerItems);
            drawerList.setAdapter(adapter);
        }
    }

    /**
     * Type 2011 opens a fresh results fragment; any other type reloads the existing one, or after
     * a restart, when none is left, opens one in place of the home fragment.
     */
    void startSearch(int type, String query) {
        // The query becomes the current page title, which the new fragment and a reload both
        // receive with the page.
        currentPage.setTitle(query);
        searchFragment = (SearchResultsFragment) getFragmentManager().findFragmentByTag("SEARCH");

        int toolbarOffset = getToolbarOffset();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Type 2011 with no results screen adds one on top of the current content; type 2011 with
        // a results screen, or any type after a restart, replaces the container content instead.
        if (type == 2011 && searchFragment == null)
            transaction.add(R.id.container, SearchResultsFragment.newInstance(type, currentPage, toolbarOffset), "SEARCH")
                .addToBackStack("SEARCH").commit();
        else if (type == 2011 || searchFragment == null)
            transaction.replace(R.id.container, SearchResultsFragment.newInstance(type, currentPage, toolbarOffset), "SEARCH")
                .addToBackStack("SEARCH").commit();
        else
            searchFragment.reload(type, currentPage);

        // Records the search so onResume can repeat it with the same type and query.
        action.showSearch(type, query);

        final Tracker tracker = trackerManager.getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName("Search");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


    }

    private void showWebPage(PageLink page, Boolean fromHistory) {
        AppLog.debug(TAG, "webView: " + page.getTitle());
        // Every shown caller passes currentPage, so the site test below applies to the page being
        // opened.
        toolbarLocked = fromHistory;
        webFragment = (ArticleFragment) getFragmentManager().findFragmentByTag("WEBVIEW");

        int toolbarOffset = getToolbarOffset();

        // A new article fragment always replaces the container content, carrying the current font
        // settings and toolbar offset.
        getFragmentManager().beginTransaction().replace(R.id.container, ArticleFragment.newInstance(page, fontSettings, toolbarOffset), "WEBVIEW")
                .addToBackStack(null).commit();

        // Untitled pages and pages from the archive are not written to history.
        if (!page.getTitle().isEmpty() && !currentPage.site.getBaseUrl().contains("file://"))
            database.saveHistoryOrMark(page, false);

        // Records that a web page is open, so onResume reopens the last history item.
        action.openWeb();

        final Tracker tracker = trackerManager.getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName("WebView");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void showSiteEdit(int type, PageLink page) {
        siteEditFragment = (SiteEditFragment) getFragmentManager().findFragmentByTag("SITE_EDIT");

        int toolbarOffset = getToolbarOffset();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Type 2012 or 2013 from onItemSelected passes straight through to the edit fragment.
        if (siteEditFragment == null)
            transaction.add(R.id.container, SiteEditFragment.newInstance(type, page, toolbarOffset), "SITE_EDIT")
                    .addToBackStack(null).commit();
        else
            transaction.replace(R.id.container, SiteEditFragment.newInstance(type, page, toolbarOffset), "SITE_EDIT")
                    .addToBackStack(null).commit();

        final Tracker tracker = trackerManager.getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName("Edit site");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void shareItem(PageLink item) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Sends the title and full URL as one plain-text line, for example "Main Page | " followed
        // by the page URL.
        sendIntent.putExtra(Intent.EXTRA_TEXT, item.getTitle() + " | " + item.getFullUrl());
        startActivity(sendIntent);
    }

    private void showForwardPage(PageLink page, Boolean fromHistory) {
        // Same as showWebPage, but writes no history, records no Action and sends no screen hit;
        // the forward menu item uses it.
        toolbarLocked = fromHistory;
        webFragment = (ArticleFragment) getFragmentManager().findFragmentByTag("WEBVIEW");

        int toolbarOffset = getToolbarOffset();

        getFragmentManager().beginTransaction().replace(R.id.container, ArticleFragment.newInstance(page, fontSettings, toolbarOffset), "WEBVIEW")
                .addToBackStack(null).commit();
    }

    private void showDbList(int type, int position) {
        dbListFragment = (ItemListFragment) getFragmentManager().findFragmentByTag("DB_LIST");

        int toolbarOffset = getToolbarOffset();

        // Type 2005, 2006 or 2007 picks the archive, history or mark list, and position is the
        // list index to start from.
        getFragmentManager().beginTransaction().replace(R.id.container, ItemListFragment.newInstance(type, position, toolbarOffset), "DB_LIST")
                .addToBackStack(null).commit();

        final Tracker tracker = trackerManager.getTracker(TrackerId.APP_TRACKER);
        // The screen name carries the list type, such as "DB 2006" for history.
        tracker.setScreenName("DB " + type);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void openInBrowser(PageLink item) {
        Uri webpage = Uri.parse(item.getFullUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        return new BackStackListener(this);
    }

    private void setupDrawer() {
        // Called from onCreate after database and action are set, because buildDrawerItems reads
        // both.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerToggle = new DrawerToggle(this, this, drawerLayout, R.string.app_name, R.string.app_name);

        drawerToggle.setDrawerIndicatorEnabled(true);

        // The toggle receives the drawer open and close events so it can animate the indicator.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setOnClickListener(new NoOpClickListener(this));

        drawerList = (ListView) findViewById(R.id.drawer_list);

        // Set the adapter for the list view

        drawerItems = buildDrawerItems();

        DrawerAdapter adapter = new DrawerAdapter(this, drawerItems);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
    }

    @Override
    public CacheDatabase getDatabase() {
        return database;
    }

    private void closeApp() {
        finish();
    }

    private void setupSearchViews() {

        // Web
        webSearchView = (SearchView) findViewById(R.id.search_web);

        // Each view gets its own focus and text listeners; which one is shown is decided in
        // onPrepareOptionsMenu.
        webSearchView.setQueryRefinementEnabled(true);

        webSearchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
        webSearchView.setOnSearchClickListener(new ActionClickListener(this));

        webSearchView.setOnQueryTextListener(new SearchSubmitListener(this));

        // Page

        pageSearchView = (SearchView) findViewById(R.id.search_page);

        pageSearchView.setQueryRefinementEnabled(true);

        pageSearchView.setOnQueryTextFocusChangeListener(new SearchCollapseListener(this));

        pageSearchView.setOnQueryTextListener(new SearchWebListener(this));


        // Database

        dbSearchView = (SearchView) findViewById(R.id.search_db);

        dbSearchView.setQueryRefinementEnabled(true);

        dbSearchView.setOnQueryTextFocusChangeListener(new DbSearchFocusListener(this));




        dbSearchView.setOnQueryTextListener(new SearchTextListener(this));
    }

    private void showHome() {
        // Added with an empty tag, so none of the tag lookups in this class find it; onResume adds
        // it only when the back stack is empty, making it the first entry.
        getFragmentManager().beginTransaction()
                .add(R.id.container, InitFragment.newInstance(), "")
                .addToBackStack(null).commit();
    }

    private void showSites() {
        sitesFragment = (SiteListFragment) getFragmentManager().findFragmentByTag("SITES");

        int toolbarOffset = getToolbarOffset();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (sitesFragment == null)
            transaction.add(R.id.container, SiteListFragment.newInstance(toolbarOffset), "SITES")
                    .addToBackStack(null).commit();
        else
            transaction.replace(R.id.container, SiteListFragment.newInstance(toolbarOffset), "SITES")
                    .addToBackStack(null).commit();

        final Tracker tracker = trackerManager.getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName("Sites");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void showRecent() {
        searchFragment = (SearchResultsFragment) getFragmentManager().findFragmentByTag("SEARCH");

        int toolbarOffset = getToolbarOffset();

        getFragmentManager().beginTransaction()
                .replace(R.id.container, SearchResultsFragment.newInstance(2008, currentPage, toolbarOffset), "SEARCH")
                .addToBackStack("SEARCH").commit();

        final Tracker tracker = trackerManager.getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName("Recent");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void clearOverlayFragments() {

        FragmentManager manager = getFragmentManager();
        // Pops every entry, including the first, back to an empty stack; nothing happens when the
        // stack is already empty.
        if (manager.getBackStackEntryCount() != 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // popBackStack is asynchronous, so the tagged fragments are still found at this point
            // and are removed in their own transactions as well.
            Fragment fragment = manager.findFragmentByTag("WEBVIEW");
            if (fragment != null)
                manager.beginTransaction().remove(fragment).commit();

            fragment = manager.findFragmentByTag("SEARCH");
            if (fragment != null)
                manager.beginTransaction().remove(fragment).commit();

            fragment = manager.findFragmentByTag("DB_LIST");
            if (fragment != null)
                manager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onProgress(int type, double value) {
        // 2002 closes the font panel, 2003 applies a new font size live to the article and
        // fontSettings, and 2004 stores it as a string that loadFontSize parses back, for example
        // 18.0 stored as "18.0".
        if (type == 2002) {
            designFragment = (DesignFragment) getFragmentManager().findFragmentByTag("DESIGN");

            if (designFragment != null) {
                // The panel was added with its own back stack entry, so that entry is popped
                // before the fragment is removed.
                getFragmentManager().popBackStack();
                getFragmentManager().beginTransaction().remove(designFragment).commit();
            }
        } else if (type == 2003) {
            webFragment.onFontSizeChanged(value);
            fontSettings.setFontSize(value);
        } else if (type == 2004) {
            preferences.edit().putString("font_size", String.valueOf(value)).apply();
        }
    }

    @Override
    public void onAction(int titleResource, int messageResource) {
        // The flag is set before the dialog is shown, so repeated calls while it is true show
        // nothing.
        if (!dialogShown) {
            dialogShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(titleResource));
            builder.setMessage(getString(messageResource));

            builder.setNegativeButton("OK", new DismissDialogListener(this));

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onItemSelected(int action, PageLink item) {
        if (action == 2001) {
            // 2001 replaces the currentPage reference with the chosen item and collapses the web
            // search view after opening it.
            currentPage = item;
            setTitle(currentPage.site.getName());
            showWebPage(currentPage, false);
            webSearchView.setIconified(true);
            webSearchView.onActionViewCollapsed();
        } else if (action == 2019) {
            // 2019 first clears the stacked screens and copies the item into currentPage, so the
            // article opens on an emptied back stack.
            clearOverlayFragments();
            currentPage.copyFrom(item);
            setTitle(currentPage.site.getName());
            showWebPage(currentPage, false);
            webSearchView.setIconified(true);
            webSearchView.onActionViewCollapsed();
        } else if (action == 2007) {
            // The item's history index becomes the starting position of the chosen list.
            showDbList(2007, item.flags.getHistoryIndex());
        } else if (action == 2006) {
            showDbList(2006, item.flags.getHistoryIndex());
        } else if (action == 2005) {
            showDbList(2005, item.flags.getHistoryIndex());
        } else if (action == 2012) {
            showSiteEdit(2012, item);
        } else if (action == 2013) {
            showSiteEdit(2013, item);
        } else if (action == 2016) {
            // 2016 only rebuilds the drawer; 2017 also reloads an attached site list before
            // rebuilding.
            drawerItems = buildDrawerItems();

            DrawerAdapter adapter = new DrawerAdapter(this, drawerItems);
            drawerList.setAdapter(adapter);
            drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        } else if (action == 2017) {
            sitesFragment = (SiteListFragment) getFragmentManager().findFragmentByTag("SITES");

            if (sitesFragment != null)
                sitesFragment.reloadSites();

            drawerItems = buildDrawerItems();

            DrawerAdapter adapter = new DrawerAdapter(this, drawerItems);
            drawerList.setAdapter(adapter);
            drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        } else if (action == 2018) {
            // 2018 selects the drawer item for the latest site; when the drawer holds only the
            // four footers, index 3 is used. Sites from the "recent" entry on sit one lower.
            long latestIndex = database.getLatestSiteIndex();
            // Example: latest site index 3 with "recent" at 2 selects drawer index 4. With no
            // enabled sites the list is just the four footers, firstFooterIndex is 4, and index 3
            // opens the site list.
            if (latestIndex >= firstFooterIndex)
                latestIndex++;
            selectDrawerItem((int) (drawerItems.size() == 4 ? 3 : latestIndex));
        } else if (action == 2020) {
            // 2020 deletes an archive entry: the record, then the stored file named by the item's
            // redirect source and the same name with ".html" appended, and finally refreshes the
            // list with an empty query.
            database.deleteArchive(item.getRedirectFrom());

            File archivedFile = new File(getFileStreamPath(item.getRedirectFrom()).toString() + ".html");
            File dataFile = new File(getFileStreamPath(item.getRedirectFrom()).toString());

            FileUtil.delete(archivedFile);
            FileUtil.delete(dataFile);

            Toast.makeText(getApplicationContext(), R.string.mess_delete, Toast.LENGTH_SHORT).show();

            dbListFragment.search("");
        } else {
            // Any other code treats the item as the page to search from and starts a type 2009
            // search on its title.
            currentPage = item;
            AppLog.debug(TAG, "SEARCH PAGE:" + currentPage.flags.getHistoryIndex());
            startSearch(2009, currentPage.getTitle());
        }
    }

    /**
     * Sets the article actions to the given value, while the three search views and the four
     * mode-specific items are always hidden; callers show what their screen needs afterward.
     */
    public void setMenuItemsVisible(Menu menu, Boolean visible) {
        menu.findItem(R.id.action_mark).setVisible(visible);
        menu.findItem(R.id.action_page_search).setVisible(visible);
        menu.findItem(R.id.action_share).setVisible(visible);
        menu.findItem(R.id.action_browser).setVisible(visible);
        menu.findItem(R.id.action_font).setVisible(visible);
        menu.findItem(R.id.action_reload).setVisible(visible);
        menu.findItem(R.id.action_save).setVisible(visible);

        webSearchView.setVisibility(View.GONE);
        pageSearchView.setVisibility(View.GONE);
        dbSearchView.setVisibility(View.GONE);

        menu.findItem(R.id.action_page_search_down).setVisible(false);
        menu.findItem(R.id.action_page_search_up).setVisible(false);
        menu.findItem(R.id.action_delete_history).setVisible(false);
        menu.findItem(R.id.action_forward).setVisible(false);
    }

    @Override
    public void onSiteSelected(PageLink item) {
        setToolbarVisible(true);

        // A page with an empty title is opened with the second argument true, which sets
        // toolbarLocked.
        currentPage = item;
        showWebPage(currentPage, currentPage.getTitle().equals(""));
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * Marks are keyed by the page's full URL; returns the new state, true when the page is now
     * marked.
     */
    public Boolean toggleMark() {
        // Database
        if (database.isMarked(currentPage.getFullUrl())) {
            database.unmarkUrl(currentPage.getFullUrl());
            return false;
        } else {
            database.saveItem(currentPage);
            return true;
        }
    }

    public void clearHistory() {
        database.resetHistory();
        Toast.makeText(getApplicationContext(), R.string.mess_delete, Toast.LENGTH_SHORT).show();
        // Reopens the history list from its first item so it shows the emptied history.
        showDbList(2006, 0);
    }

    public void onClick(View view) {
        drawerLayout.closeDrawers();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupToolbar();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // database and action must exist before setupDrawer runs, since buildDrawerItems reads
        // both.
        database = new CacheDatabase(getApplicationContext());

        // The drawer is built from the restored Action, as onResume selects from it.
        action = savedInstanceState == null ? new Action() : (Action) savedInstanceState.getParcelable("ACTION");

        setupDrawer();
        setupSearchViews();

        getFragmentManager().addOnBackStackChangedListener(createBackStackListener());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Old history is pruned with argument 60 each time the activity is destroyed.
        database.deleteOldHistory(60);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // The toolbar is shown again on every back press, whatever the press does next.
            setToolbarVisible(true);

            FragmentManager manager = getFragmentManager();

            AppLog.debug(TAG, "BACK KEY 1 " + manager.getBackStackEntryCount());

            siteEditFragment = (SiteEditFragment) manager.findFragmentByTag("SITE_EDIT");
            // An open site editor or results screen is closed first, before any other back
            // handling.
            if (siteEditFragment != null) {
                manager.popBackStack();
                return true;
            }

            searchFragment = (SearchResultsFragment) getFragmentManager().findFragmentByTag("SEARCH");
            if (searchFragment != null) {
                manager.popBackStack();
                return true;
            }

            else if (manager.getBackStackEntryCount() < 2) {
                closeApp();
                return true;
            }

            AppLog.debug(TAG, "BACK KEY 2");

            webFragment = (ArticleFragment) manager.findFragmentByTag("WEBVIEW");

            // A visible article is popped; in every other case the default key handling runs.
            if (webFragment != null && webFragment.isVisible()) {
                manager.popBackStack();
                AppLog.debug(TAG, "BACK KEY 2a");
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event

        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        else {
            switch (item.getItemId()) {
                case R.id.action_forward:
                    // Steps back through stored history: the previous item replaces currentPage
                    // and opens without writing history.
                    currentPage = database.getPreviousItem();
                    showForwardPage(currentPage, true);
                    break;
                case R.id.action_mark:
                    toggleMark();

                    // Rebuilding the menu lets onPrepareOptionsMenu pick the star icon for the new
                    // mark state.
                    invalidateOptionsMenu();
                    break;

                case R.id.action_page_search:
                    pageSearchVisible = true;
                    invalidateOptionsMenu();
                    break;

                case R.id.action_save:
                    if (webFragment != null) {

                        // The article writes its own file, and the returned name is stored with
                        // the current page.
                        String archiveFileName = webFragment.saveArticle();
                        database.saveArchive(currentPage, archiveFileName);
                    }

                    break;

                case R.id.action_reload:
                    if (webFragment != null)
                        webFragment.reloadLoader();
                    break;

                case R.id.action_browser:
                    openInBrowser(currentPage);
                    break;

                case R.id.action_share:
                    shareItem(currentPage);
                    break;

                case R.id.action_font:
                    showDesignFragment(fontSettings.getFontSize());
                    break;

                case R.id.action_page_search_up:
                    webFragment.findNext(false);
                    break;

                case R.id.action_page_search_down:
                    webFragment.findNext(true);
                    break;

                case R.id.action_delete_history:
                    clearHistory();
                    break;

                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The screens are checked in a fixed order: in-page search, a visible article, visible
        // search results, a visible database list, then home.
        searchFragment = (SearchResultsFragment) getFragmentManager().findFragmentByTag("SEARCH");
        webFragment = (ArticleFragment) getFragmentManager().findFragmentByTag("WEBVIEW");
        dbListFragment = (ItemListFragment) getFragmentManager().findFragmentByTag("DB_LIST");

        if (pageSearchVisible) {
            setMenuItemsVisible(menu, false);
            menu.findItem(R.id.action_page_search_down).setVisible(true);
            menu.findItem(R.id.action_page_search_up).setVisible(true);
            pageSearchView.setVisibility(View.VISIBLE);
            pageSearchView.setIconified(false);
        } else if (webFragment != null && webFragment.isVisible()) { // WEBVIEW
            setMenuItemsVisible(menu, true);
            webSearchView.setVisibility(View.VISIBLE);

            menu.findItem(R.id.action_forward).setVisible(true);
            // Each menu preparation on an article screen writes history with the URL the article
            // currently shows.
            database.saveHistoryOrMark(currentPage, webFragment.getPageUrl());

            // Forward is offered only when the database has a previous item.
            if (database.getPreviousItem() == null)
                menu.findItem(R.id.action_forward).setVisible(false);
            else
                menu.findItem(R.id.action_forward).setVisible(true);


            // The white star means the page is marked, the blue one that it is not.
            if (database.isMarked(currentPage.getFullUrl()))
                menu.findItem(R.id.action_mark).setIcon(R.drawable.ic_grade_white_48dp);
            else
                menu.findItem(R.id.action_mark).setIcon(R.drawable.ic_grade_blue_48dp);
        } else if (searchFragment != null && searchFragment.isVisible()) { // SEARCH
            setMenuItemsVisible(menu, false);
        } else if (dbListFragment != null && dbListFragment.isVisible()) { // DB_LIST
            setMenuItemsVisible(menu, false);
            dbSearchView.setVisibility(View.VISIBLE);

            // Clearing history is offered only on the history list.
            if (currentPage.site.getBaseUrl().equals("db://history"))
                menu.findItem(R.id.action_delete_history).setVisible(true);
        } else { // HOME
            setMenuItemsVisible(menu, false);
        }

        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, so this value replaces the one read in onCreate before onResume uses
        // it.
        action = savedInstanceState.getParcelable("ACTION");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored version that differs from the installed one, including the default "0" on a
        // fresh install, runs the one-time preference update.
        if (Integer.valueOf(preferences.getString("init_version", "0")) != Util.versionCode(this))
            updateInitVersion();

        // The font size is reloaded on each resume, so changes made elsewhere reach articles
        // created afterward.
        loadFontSize();

        if (currentPage == null)
            currentPage = new PageLink();

        // An empty back stack means a fresh start, so the home fragment becomes the first entry.
        if (getFragmentManager().getBackStackEntryCount() == 0)
            showHome();

        // The restored action type decides what to reopen: "WEB" shows the last item unless the
        // article is already loaded, "DRAWER" reselects the drawer entry, "SEARCH" repeats the
        // search. With the history empty there is no last item, and the current page stays.
        PageLink lastItem = database.getLastItem();
        if (action.getType().equals("WEB")) {
            if (lastItem != null)
                currentPage = lastItem;

            // An article that is already attached and loaded is kept rather than reloaded.
            if (lastItem != null && (webFragment == null || !webFragment.isLoaded()))
                showWebPage(currentPage, false);

        } else if (action.getType().equals("DRAWER")) {
            selectDrawerItem(action.getDrawerPosition());
        } else if (action.getType().equals("SEARCH") && lastItem != null) {
            // The search ran on the site of the last page shown.
            currentPage = lastItem;
            startSearch(action.getSearchType(), action.getQuery());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("ACTION", action);
    }

    private void updateInitVersion() {
        // Stored versions below 12, including a fresh "0", have the font size reset to "16" before
        // the defaults are applied.
        if (Integer.valueOf(preferences.getString("init_version", "0")) < 12) {
            preferences.edit().putString("font_size", "16").apply();
        }

        // setDefaultValues fills only keys that have no value yet, so the font size written above
        // is kept.
        PreferenceManager.setDefaultValues(this, R.xml.setting, true);
        // Storing the current version makes the update run once per version change.
        preferences.edit().putString("init_version", Integer.toString(Util.versionCode(this))).apply();
    }

    private void loadFontSize() {
        // A new settings object is made on each call; only article fragments created afterward
        // receive it, with "18" used when no size is stored.
        fontSettings = new DisplaySettings();

        fontSettings.setFontSize(Double.valueOf(preferences.getString("font_size", "18")));

        AppLog.debug(TAG, "SETTING FONT_SIZE " + fontSettings.getFontSize());
    }
}
