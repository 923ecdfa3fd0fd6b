package net.r401.mediawiki.browser;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;

import java.io.File;

import net.r401.android.common.Util;
import net.r401.mediawiki.browser.data.PageLink;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startOpensTheLatestSite() {
        PageLink again = new PageLink();
        again.copyFrom(database.getSite(1));
        again.site.setId(0);
        database.saveSite(again);
        launch();
        assertEquals("Probe Wiki", activity.getTitle().toString());
        assertTrue(articleHtml(), articleHtml().contains("Welcome to <a href=\"/wiki/Alpine_Lake\">Alpine Lake</a>"));
        assertEquals("a site stored again is dropped", 2, database.getSites().size());
        assertTrue("the Wikipedia icon is cached", new File(Util.getImageDir(activity), "1").exists());
    }

    @Test
    public void backClosesTheSearchThenTheAppAndARestartReopensThePage() {
        launch();
        SearchView search = view(R.id.search_web);
        search.setIconified(false);
        Settle.all();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Settle.all();
        assertNull(activity.getFragmentManager().findFragmentByTag("SEARCH"));

        controller.recreate();
        activity = controller.get();
        Settle.all();
        assertTrue(articleHtml(), articleHtml().contains("Welcome to"));

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartStoresTheDefaults() {
        launch();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("12", preferences.getString("init_version", ""));
        assertEquals("16", preferences.getString("font_size", ""));
        assertEquals(16, ((WebView) view(R.id.article_view)).getSettings().getDefaultFontSize());
    }

    /** A new version resets the font size of an install older than 12; the current one keeps it. */
    @Test
    public void aNewVersionResetsAnOldFontSize() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString("init_version", "11").putString("font_size", "30").commit();
        launch();
        assertEquals("16", preferences.getString("font_size", ""));

        preferences.edit().putString("font_size", "22").commit();
        controller.pause().stop().destroy();
        launch();
        assertEquals(22, ((WebView) view(R.id.article_view)).getSettings().getDefaultFontSize());
    }
}
