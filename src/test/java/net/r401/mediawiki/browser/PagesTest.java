/*
 * Robolectric tests, run through the AppTest base, cover the star that marks a page, the Marks and
 * History lists, paging and clearing, old history being dropped on exit, and the forward action.
 * Each test starts the activity with launch() and drives it through menu, drawer and row clicks.
 * Before checking the screen or the database, each test calls Settle.all() or a helper that does,
 * so loaders and background tasks have finished. followLink acts as a tap on an article link by
 * calling the web view client directly.
 */
package net.r401.mediawiki.browser;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Test;

import java.util.Arrays;

import net.r401.mediawiki.browser.data.PageLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTest {

    /**
     * Passes the article URL for the given title straight to the article's WebViewClient, the same
     * path a link tap takes, then waits for the load to settle.
     */
    private void followLink(String title) {
        WebView webView = view(R.id.article_view);
        article().getWebViewClient().shouldOverrideUrlLoading(webView, wiki.url() + "wiki/" + title);
        Settle.all();
    }

    /**
     * Rebuilds the options menu so the mark item reflects the current page, then returns the
     * drawable resource its icon was created from, which the tests compare with the blue and white
     * star drawables.
     */
    private int markIcon() {
        activity.invalidateOptionsMenu();
        Settle.all();
        Toolbar toolbar = view(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.action_mark).getIcon()).getCreatedFromResId();
    }

    @Test
    public void theStarMarksThePageAndTheMarkListUnmarksIt() {
        launch();
        String url = wiki.url() + "wiki/Main_Page";
        // Before marking, the star uses the blue drawable; after marking it uses the white one,
        // and the database holds the page's full URL as marked.
        assertEquals(R.drawable.ic_grade_blue_48dp, markIcon());
        clickMenu(R.id.action_mark);
        assertTrue(database.isMarked(url));
        assertEquals(R.drawable.ic_grade_white_48dp, markIcon());

        // The Marks list has a mark button on each row; clicking it on the single Main_Page row
        // removes the mark again.
        clickDrawer("Marks");
        assertEquals(Arrays.asList("Main_Page"), titles(R.id.recyclerview));
        click(row(R.id.recyclerview, "Main_Page").findViewById(R.id.item_mark));
        assertFalse(database.isMarked(url));
    }

    @Test
    public void shownPagesAreListedFilteredAndCleared() {
        launch();
        followLink("Mountain_Goat");
        clickMenu(R.id.action_mark);
        clickDrawer("History");
        // History lists the newest page first, so the followed link comes before the Main_Page
        // shown at launch.
        assertEquals(Arrays.asList("Mountain_Goat", "Main_Page"), titles(R.id.recyclerview));

        // Setting, without submitting, a filter that matches only one title leaves just that row.
        SearchView filter = view(R.id.search_db);
        filter.setQuery("Goat", false);
        Settle.all();
        assertEquals(Arrays.asList("Mountain_Goat"), titles(R.id.recyclerview));

        click(row(R.id.recyclerview, "Mountain_Goat"));
        assertTrue(articleHtml().contains("The page Mountain_Goat"));

        // Clearing history empties the list, while the mark set earlier on Mountain_Goat is still
        // in the database.
        clickDrawer("History");
        clickMenu(R.id.action_delete_history);
        assertEquals(Arrays.asList(), titles(R.id.recyclerview));
        assertTrue("marks stay", database.isMarked(wiki.url() + "wiki/Mountain_Goat"));
    }

    @Test
    public void aHistoryRowOfAPresetSiteOpensItsPage() {
        // Flags every stored site as preset before launch, so the history row must still reopen
        // the main page content of a preset site.
        database.getWritableDatabase().execSQL("UPDATE site SET preset = 1");
        launch();
        followLink("Mountain_Goat");
        clickDrawer("History");
        assertEquals(Arrays.asList("Mountain_Goat", "Main_Page"), titles(R.id.recyclerview));
        click(row(R.id.recyclerview, "Main_Page"));
        assertTrue(articleHtml(), articleHtml().contains("Welcome to"));
    }

    @Test
    public void historyPagesThroughThirtyAtATime() {
        // Stores 31 entries straight into the database, one more than the thirty rows a page
        // shows, so row 31 of the list is the " >> 2" entry.
        for (int i = 0; i < 31; i++) {
            PageLink page = new PageLink();
            page.copyFrom(site);
            page.setTitle("Page " + i);
            database.saveHistoryOrMark(page, false);
        }
        launch();
        clickDrawer("History");
        assertEquals(31, titles(R.id.recyclerview).size());
        assertEquals(" >> 2", titles(R.id.recyclerview).get(30));

        // With the Main_Page visit from launch there are 32 entries, so page two shows the last
        // two plus " << 1", three rows; going back shows thirty rows plus " >> 2" again.
        click(row(R.id.recyclerview, " >> 2"));
        assertEquals(3, titles(R.id.recyclerview).size());
        assertEquals(" << 1", titles(R.id.recyclerview).get(2));
        click(row(R.id.recyclerview, " << 1"));
        assertEquals(31, titles(R.id.recyclerview).size());
    }

    @Test
    public void oldHistoryIsDroppedOnExit() {
        // Sets every cached timestamp to 0 so all stored entries count as old; after the activity
        // is destroyed, Main_Page is the last item and there is no previous one.
        database.getWritableDatabase().execSQL("UPDATE urlcache SET ts = 0");
        launch();
        controller.pause().stop().destroy();
        assertEquals(null, database.getPreviousItem());
        assertEquals("Main_Page", database.getLastItem().getTitle());
    }

    @Test
    public void forwardShowsThePagePreviouslyShown() {
        // Following a link and then pressing forward must bring back the Main_Page content shown
        // before the link.
        launch();
        followLink("Mountain_Goat");
        clickMenu(R.id.action_forward);
        assertTrue(articleHtml(), articleHtml().contains("Welcome to"));
    }
}
