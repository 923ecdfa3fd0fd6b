/*
 * Robolectric tests cover start-up and restart: which site opens first, what survives leaving the
 * app, recreation and the back key, and the preferences stored on a first start. Tests either call
 * launch() or drive the activity controller by hand, reassigning activity after each recreate
 * because that builds a new instance. Each calls Settle.all() before checking the article HTML,
 * preferences or web view settings.
 */
package net.r401.mediawiki.browser;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;

import java.io.File;

import net.r401.android.common.Util;
import net.r401.mediawiki.browser.activity.MainActivity;
import net.r401.mediawiki.browser.data.PageLink;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startOpensTheLatestSite() {
        // Saves a copy of site 1 with its id set to 0 before launch; the start must still open
        // Probe Wiki, render its Main_Page links and leave two stored sites.
        PageLink again = new PageLink();
        again.copyFrom(database.getSite(1));
        again.site.setId(0);
        database.saveSite(again);
        launch();
        assertEquals("Probe Wiki", activity.getTitle().toString());
        assertTrue(articleHtml(), articleHtml().contains("Welcome to <a href=\"/wiki/Alpine_Lake\">Alpine Lake</a>"));
        assertEquals("a site stored again is dropped", 2, database.getSites().size());
        // The icon is cached in the image directory under the site id, 1, as its file name.
        assertTrue("the Wikipedia icon is cached", new File(Util.getImageDir(activity), "1").exists());
    }

    /** Leaving the app while it first loads and coming back still opens the latest site. */
    @Test
    public void leavingDuringTheFirstLoadStillOpensTheLatestSite() {
        // The first load is still waiting for a thread when the app is left.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Setup, pause and stop run while the no-op executor discards every task; countTasks then
        // installs the counting executor, so the restarted activity's load runs and Settle.all
        // waits for it.
        controller = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        activity = controller.get();
        Settle.countTasks();
        controller.restart().start().resume();
        Settle.all();
        assertTrue(articleHtml().contains("Welcome to"));
    }

    @Test
    public void backClosesTheSearchThenTheAppAndARestartReopensThePage() {
        launch();
        SearchView search = view(R.id.search_web);
        search.setIconified(false);
        Settle.all();
        // The first back key is consumed by closing the search, and the SEARCH fragment is
        // removed, not just hidden.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Settle.all();
        assertNull(activity.getFragmentManager().findFragmentByTag("SEARCH"));

        controller.recreate();
        activity = controller.get();
        Settle.all();
        assertTrue(articleHtml(), articleHtml().contains("Welcome to"));

        // After the recreate no search is open, so back is still consumed but now finishes the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    /** A page opened after a restart shows its own content, not that of a page from before. */
    @Test
    public void aRestartReopensThePageShown() {
        launch();
        WebView webView = view(R.id.article_view);
        // Following a link before recreating shows that the restored activity reloads
        // Mountain_Goat rather than the launch page.
        article().getWebViewClient().shouldOverrideUrlLoading(webView, wiki.url() + "wiki/Mountain_Goat");
        Settle.all();
        controller.recreate();
        activity = controller.get();
        Settle.all();
        assertTrue(articleHtml(), articleHtml().contains("The page Mountain_Goat"));
    }

    @Test
    public void firstStartStoresTheDefaults() {
        launch();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A first start writes the version and font size as strings, and the web view's default
        // font size matches the stored 16.
        assertEquals("12", preferences.getString("init_version", ""));
        assertEquals("16", preferences.getString("font_size", ""));
        assertEquals(16, ((WebView) view(R.id.article_view)).getSettings().getDefaultFontSize());
    }

    /** A start of the current version leaves the stored font size as it is. */
    @Test
    public void theCurrentVersionKeepsTheFontSize() {
        // Stores the same version string a first start writes, with a different font size, before
        // launch; the web view then uses 22, so the stored size is not reset.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString("init_version", "12").putString("font_size", "22").commit();
        launch();
        assertEquals(22, ((WebView) view(R.id.article_view)).getSettings().getDefaultFontSize());
    }
}
