/*
 * Robolectric tests cover the web search panel: suggestions while typing, results on submit,
 * paging, empty and failed searches, and how results and statuses survive recreation and closing.
 * openSearch launches the app, expands the search view and checks that the SEARCH fragment is
 * visible. Each later query is set on that view and followed by Settle.all() before the result
 * list, message views or dialogs are read. Titles and hit counts come from the fake wiki.
 */
package net.r401.mediawiki.browser;

import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTest {

    private SearchView openSearch() {
        launch();
        SearchView search = view(R.id.search_web);
        search.setIconified(false);
        Settle.all();
        assertTrue(fragment("SEARCH").isVisible());
        return search;
    }

    @Test
    public void typingSuggestsTitlesAndSubmittingFindsPagesToOpen() {
        SearchView search = openSearch();
        // An unsubmitted query lists title suggestions; submitting text lists full-text hits
        // instead.
        search.setQuery("Gla", false);
        Settle.all();
        assertEquals(Arrays.asList("Glacier", "Glacier Lake"), titles(R.id.recyclerview));

        search.setQuery("glacier", true);
        Settle.all();
        assertEquals(Arrays.asList("Alpine Lake", "Mountain Goat"), titles(R.id.recyclerview));
        // Marking a hit stores its URL with the space form-encoded as "+", while opening a hit
        // loads a page whose title carries %20 and closes the search view.
        click(row(R.id.recyclerview, "Alpine Lake").findViewById(R.id.item_mark));
        assertTrue(database.isMarked(wiki.url() + "wiki/Alpine+Lake"));

        click(row(R.id.recyclerview, "Mountain Goat"));
        assertTrue(articleHtml(), articleHtml().contains("The page Mountain%20Goat"));
        assertTrue(search.isIconified());
    }

    @Test
    public void aRestartBringsTheResultsBackOnTheirSite() {
        SearchView search = openSearch();
        search.setQuery("glacier", true);
        Settle.all();
        // recreate builds a new activity instance, so the field is reassigned before views are
        // read again.
        controller.recreate();
        activity = controller.get();
        Settle.all();
        assertTrue(fragment("SEARCH").isVisible());
        assertEquals(Arrays.asList("Alpine Lake", "Mountain Goat"), titles(R.id.recyclerview));

        ((SearchView) view(R.id.search_web)).setQuery("nothing", true);
        Settle.all();
        // Recreating again after the empty search must restore that newer search, seen through the
        // empty-result message.
        controller.recreate();
        activity = controller.get();
        Settle.all();
        assertEquals("the newer search comes back", View.VISIBLE, view(R.id.search_mess).getVisibility());
    }

    /** A closed search leaves its statuses to the page: an edit link gives the page's own dialog. */
    @Test
    public void aClosedSearchLeavesThePageItsDialogs() {
        openSearch();
        // Back closes the search first; an edit link opened afterwards must then raise the
        // not-found dialog on the page.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Settle.all();
        WebView webView = view(R.id.article_view);
        article().getWebViewClient().shouldOverrideUrlLoading(webView, wiki.url() + "index.php?title=Glacier&action=edit");
        Settle.all();
        assertEquals(activity.getString(R.string.mess_not_found), dialogMessage());
    }

    @Test
    public void anEmptyResultShowsTheMessage() {
        SearchView search = openSearch();
        search.setQuery("nothing", true);
        Settle.all();
        assertEquals(View.VISIBLE, view(R.id.search_mess).getVisibility());
        assertEquals(View.GONE, view(R.id.recyclerview).getVisibility());
    }

    /** More hits than a page hold give a next-page entry, and the next page one back. */
    @Test
    public void resultsPageForwardAndBack() {
        // With 70 total hits, the second page's request to the fake wiki carries sroffset=40, and
        // that page shows both a back entry and a next entry.
        wiki.totalHits = 70;
        SearchView search = openSearch();
        search.setQuery("glacier", true);
        Settle.all();
        assertEquals(Arrays.asList("Alpine Lake", "Mountain Goat", " >> 2"), titles(R.id.recyclerview));

        click(row(R.id.recyclerview, " >> 2"));
        assertTrue(wiki.paths.get(wiki.paths.size() - 1).contains("sroffset=40"));
        assertEquals(Arrays.asList("Alpine Lake", "Mountain Goat", " << 1", " >> 3"), titles(R.id.recyclerview));
    }

    @Test
    public void aFailedSearchShowsAnErrorAndStops() throws Exception {
        SearchView search = openSearch();
        // Shutting the server after the panel opens makes the submitted query fail, so an error
        // dialog appears and the progress bar is hidden.
        wiki.server.shutdown();
        search.setQuery("glacier", true);
        Settle.all();
        assertNotNull(dialogMessage());
        assertEquals(View.GONE, view(R.id.search_progress).getVisibility());
    }
}
