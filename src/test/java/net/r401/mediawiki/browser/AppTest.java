/*
 * Base for the app's Robolectric tests: before each test it starts a FakeWiki and stores it as a
 * site with one history entry, and after each test it stops the server and closes the database.
 * Subclasses call launch() to start MainActivity, then act through helpers that click drawer
 * entries, menu items and views, and read the article's loaded HTML, list rows and dialogs. The
 * action helpers call Settle.all() before returning, so each assertion follows it.
 */
package net.r401.mediawiki.browser;

import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import net.r401.mediawiki.browser.activity.MainActivity;
import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.database.CacheDatabase;
import net.r401.mediawiki.browser.view.ArticleView;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity against a FakeWiki stored as the latest site, and drives it as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    FakeWiki wiki;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    CacheDatabase database;
    /** The fake wiki as a stored site. */
    PageLink site;

    @Before
    public void seed() throws Exception {
        // The support library keeps one LocalBroadcastManager a process; each test is a new app.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Settle.countTasks();
        wiki = new FakeWiki();
        database = new CacheDatabase(RuntimeEnvironment.getApplication());
        site = new PageLink();
        site.setTitle("Main_Page");
        site.site.setName("Probe Wiki");
        site.site.setBaseUrl(wiki.url());
        site.site.setApiUrl(wiki.url());
        site.site.setArticlePath(wiki.url() + "wiki");
        site.site.setLanguage("en");
        site.flags.setDrawerEnabled(true);
        database.saveSite(site);
        // Reloaded from the database so the link carries the row id that the insert assigned;
        // history rows join the site table by that id, and the history entry below is stored under
        // it.
        site = database.getSiteByUrl(wiki.url());
        // The false argument picks the Boolean overload, so the entry is stored under the page's
        // full URL as history rather than as a mark, making this site the one of the newest
        // history entry.
        database.saveHistoryOrMark(site, false);
    }

    @After
    public void stop() throws Exception {
        wiki.server.shutdown();
        database.close();
    }

    void launch() {
        // setup() takes the activity through create, start and resume before any helper touches
        // its views.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Settle.all();
    }

    Fragment fragment(String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        // Fails the test, with the tag as message, when no fragment carries that tag.
        assertNotNull(tag, fragment);
        return fragment;
    }

    <T extends View> T view(int id) {
        T view = (T) activity.findViewById(id);
        // Fails the test when the current layout has no view with that id.
        assertNotNull(view);
        return view;
    }

    ShadowWebView article() {
        ArticleView view = view(R.id.article_view);
        return shadowOf(view);
    }

    /** The HTML that the article view shows. */
    String articleHtml() {
        return article().getLastLoadDataWithBaseURL().data;
    }

    void clickDrawer(String name) {
        ListView list = view(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PageLink) list.getAdapter().getItem(i)).site.getName().equals(name)) {
                // The position is passed as the row id too.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Settle.all();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + name);
    }

    void clickMenu(int id) {
        // Rebuilding the menu first makes the items match the activity's current state before the
        // click.
        activity.invalidateOptionsMenu();
        Settle.all();
        shadowOf(activity).clickMenuItem(id);
        Settle.all();
    }

    /** Draws the window frame by frame for half a second, which moves the drawer as it slides. */
    void drawFrames() {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty frames of 16 ms each add up to 480 ms of main-looper time, each frame drawn into
        // an offscreen bitmap the size of the window.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    void click(View view) {
        view.performClick();
        Settle.all();
    }

    /** The list rows on screen, laid out. */
    ArrayList<View> rows(int listId) {
        ViewGroup list = view(listId);
        // Measuring and laying out at a fixed 480 by 4000 px makes the list place its rows as
        // children, so they can be read without a real screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        ArrayList<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** The titles of the list rows. */
    ArrayList<String> titles(int listId) {
        ArrayList<String> titles = new ArrayList<>();
        for (View row : rows(listId))
            titles.add(((TextView) row.findViewById(R.id.item_title)).getText().toString());
        return titles;
    }

    View row(int listId, String title) {
        for (View row : rows(listId))
            if (((TextView) row.findViewById(R.id.item_title)).getText().toString().equals(title))
                return row;
        // The message lists the titles that are present, to show what was found instead.
        throw new AssertionError("no row " + title + " in " + titles(listId));
    }

    String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog was made or when the latest one is no longer showing.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }
}
