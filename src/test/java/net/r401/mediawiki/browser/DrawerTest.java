/*
 * Tests the navigation drawer: its entries in order, opening it from the home button, showing a
 * list from it, keeping the shown list across recreation, and the recent changes list.
 */
package net.r401.mediawiki.browser;

import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;

import net.r401.mediawiki.browser.data.PageLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DrawerTest extends AppTest {

    private ArrayList<String> entries() {
        ListView list = view(R.id.drawer_list);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((PageLink) list.getAdapter().getItem(i)).site.getName());
        return names;
    }

    @Test
    public void homeOpensTheDrawerAndAnEntryShowsItsList() {
        launch();
        // The preset site comes first, then the seeded Probe Wiki, then the fixed list entries.
        assertEquals(Arrays.asList("Wikipedia", "Probe Wiki", "Recent changes", "Marks", "History", "Saved pages", "Sites"), entries());

        MenuItem home = new RoboMenuItem(android.R.id.home);
        assertTrue(activity.onOptionsItemSelected(home));
        // Runs the slide animation so the drawer is actually on screen before the check.
        drawFrames();
        assertTrue(view(R.id.drawer_list).isShown());

        clickDrawer("History");
        drawFrames();
        assertTrue(fragment("DB_LIST").isVisible());
        // Main_Page is the one history entry that the base class seeds.
        assertEquals(Arrays.asList("Main_Page"), titles(R.id.recyclerview));
        assertTrue(!view(R.id.drawer_list).isShown());
    }

    @Test
    public void aRestartReopensTheListShown() {
        launch();
        clickDrawer("History");
        controller.recreate();
        activity = controller.get();
        Settle.all();
        assertEquals("History", activity.getTitle().toString());
        assertEquals(Arrays.asList("Main_Page"), titles(R.id.recyclerview));
    }

    @Test
    public void recentListsTheSitesRecentChanges() {
        launch();
        clickDrawer("Recent changes");
        assertTrue(fragment("SEARCH").isVisible());
        // The titles come in the order of FakeWiki's recent changes answer: a new page, then a
        // file log entry.
        assertEquals(Arrays.asList("Mountain Goat", "File:Probe square.png"), titles(R.id.recyclerview));
    }
}
