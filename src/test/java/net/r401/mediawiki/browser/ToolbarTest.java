/*
 * Robolectric tests that drive the toolbar menu and scrolling through helpers inherited from
 * AppTest, then check the web view, fragments, stored preferences, started intents and the
 * toolbar's position. Each test calls launch() first. Settle.all() or idling the main looper lets
 * queued work and animations run before the assertions read state.
 */
package net.r401.mediawiki.browser;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToolbarTest extends AppTest {

    @Test
    public void theFontBarSetsTheSizeLiveAndStoresItOnRelease() {
        launch();
        WebView webView = view(R.id.article_view);
        clickMenu(R.id.action_font);
        assertTrue(fragment("DESIGN").isVisible());
        SeekBar bar = view(R.id.design_font_size);
        assertEquals(12, bar.getProgress());

        // setProgress fires only the progress callback, so the font size changes live while
        // dragging; progress 16 gives default font size 20.
        bar.setProgress(16);
        assertEquals(20, webView.getSettings().getDefaultFontSize());
        // The preference is written only when tracking stops, so the listener's stop callback is
        // called directly through the shadow.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The size is stored as a string of a float, hence "20.0" rather than "20".
        assertEquals("20.0", PreferenceManager.getDefaultSharedPreferences(activity).getString("font_size", ""));

        click(view(R.id.design_outer));
        // Tapping the outer area removes the fragment entirely, so lookup by tag returns null.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("DESIGN"));
    }

    @Test
    public void findInPageShowsItsSearchAndArrows() {
        launch();
        clickMenu(R.id.action_page_search);
        Toolbar toolbar = view(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_page_search_down).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.action_page_search_up).isVisible());
        SearchView search = view(R.id.search_page);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setQuery("Lake", true);
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_page_search_down));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_page_search_up));
        Settle.all();
        // Stepping through matches must leave the search field open.
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    @Test
    public void shareBrowserAndReload() {
        launch();
        String url = wiki.url() + "wiki/Main_Page";
        clickMenu(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the page title, " | ", then the full article URL.
        assertEquals("Main_Page | " + url, share.getStringExtra(Intent.EXTRA_TEXT));

        clickMenu(R.id.action_browser);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        WebView webView = view(R.id.article_view);
        // Finishing the load by hand hides the progress bar, so reload is seen to show it again.
        article().getWebViewClient().onPageFinished(webView, url);
        Settle.all();
        assertEquals(View.GONE, view(R.id.wv_progress).getVisibility());
        clickMenu(R.id.action_reload);
        assertEquals("the page loads again", View.VISIBLE, view(R.id.wv_progress).getVisibility());
    }

    @Test
    public void scrollingDownHidesTheToolbarAndUpShowsIt() {
        launch();
        WebView webView = view(R.id.article_view);
        Toolbar toolbar = view(R.id.toolbar);
        article().getWebViewClient().onPageFinished(webView, wiki.url());
        Settle.all();

        webView.scrollTo(0, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(toolbar.getTranslationY() < 0);

        // Two small upward scrolls after the large downward one must bring the toolbar fully back
        // to translation 0.
        webView.scrollTo(0, 590);
        webView.scrollTo(0, 570);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, toolbar.getTranslationY(), 0f);
    }
}
