/*
 * Robolectric tests cover the site editor reached from the Sites drawer entry: adding a site from
 * its URL with Get info, hiding, deleting and refreshing a stored site, the lock on presets, and
 * the errors for empty fields, unreachable servers and servers without an API. Each test starts
 * with two stored sites, Wikipedia and Probe Wiki. After each click it checks the editor's fields,
 * the sites list, the drawer list or the database. openEditorFor opens a blank editor, types a URL
 * and presses Get info; text reads an EditText by id.
 */
package net.r401.mediawiki.browser;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import net.r401.mediawiki.browser.data.PageLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SitesTest extends AppTest {

    private String text(int id) {
        return ((EditText) view(id)).getText().toString();
    }

    /**
     * Asserts that the SITE_EDIT fragment is visible before filling it, so a failure to open the
     * editor stops the test here.
     */
    private void openEditorFor(String url) {
        clickDrawer("Sites");
        click(view(R.id.site_edit_site_add));
        assertTrue(fragment("SITE_EDIT").isVisible());
        ((EditText) view(R.id.site_edit_edit_text_site_url)).setText(url);
        click(view(R.id.site_edit_button_infoget));
    }

    @Test
    public void aSiteIsAddedFromItsUrlAndShownInTheDrawer() throws Exception {
        // A second fake wiki on its own server, shut down in the finally block whatever the
        // outcome.
        FakeWiki other = new FakeWiki();
        try {
            launch();
            openEditorFor(other.url());
            assertEquals("Probe Wiki", text(R.id.site_edit_edit_text_site_name));
            // Get info fills each field from the server's answers: the API URL gains a trailing
            // slash, the wiki URL gains "wiki/", and the progress bar is hidden once done.
            assertEquals(other.url() + "/", text(R.id.site_edit_edit_text_api_url));
            assertEquals(other.url() + "wiki/", text(R.id.site_edit_edit_text_wiki_url));
            assertEquals("Main_Page", text(R.id.site_edit_edit_text_top_name));
            assertEquals("File", text(R.id.site_edit_edit_text_nsfile));
            assertEquals(View.GONE, view(R.id.site_edit_progress).getVisibility());

            ((EditText) view(R.id.site_edit_edit_text_site_name)).setText("Other Wiki");
            // The name is changed before saving, so the new row follows the two stored sites under
            // "Other Wiki" and can be opened from the drawer by that name.
            click(view(R.id.site_edit_button_update));
            assertEquals(Arrays.asList("Wikipedia", "Probe Wiki", "Other Wiki"), titles(R.id.sites_recyclerview));
            // Opening the new site from the drawer requests its top page by name from the other
            // server, checked on the last recorded request path.
            clickDrawer("Other Wiki");
            assertTrue(articleHtml(), articleHtml().contains("Welcome to"));
            assertTrue(other.paths.get(other.paths.size() - 1).contains("page=Main_Page"));
        } finally {
            other.server.shutdown();
        }
    }

    @Test
    public void theCheckBoxHidesASiteFromTheDrawerAndDeleteRemovesIt() {
        launch();
        clickDrawer("Sites");
        // Unticking the checkbox clears the drawer flag in the database, and no drawer entry keeps
        // that site's name.
        click(row(R.id.sites_recyclerview, "Probe Wiki").findViewById(R.id.item_site_checkbox));
        assertFalse(database.getSite(site.site.getId()).flags.getDrawerEnabled());
        ListView drawer = view(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            assertFalse(((PageLink) drawer.getAdapter().getItem(i)).site.getName().equals("Probe Wiki"));

        // A row click opens the editor on that site; delete then removes it, leaving only
        // Wikipedia.
        click(row(R.id.sites_recyclerview, "Probe Wiki"));
        assertEquals("Probe Wiki", text(R.id.site_edit_edit_text_site_name));
        click(view(R.id.site_edit_button_delete));
        assertEquals(Arrays.asList("Wikipedia"), titles(R.id.sites_recyclerview));
    }

    @Test
    public void getInfoOnAStoredSiteKeepsItInTheDrawer() {
        launch();
        clickDrawer("Sites");
        click(row(R.id.sites_recyclerview, "Probe Wiki"));
        // Get info on a stored site updates it in place: same name, drawer flag still set,
        // language filled in, and no third site stored.
        click(view(R.id.site_edit_button_infoget));
        assertEquals("Probe Wiki", text(R.id.site_edit_edit_text_site_name));
        PageLink stored = database.getSite(site.site.getId());
        assertTrue(stored.flags.getDrawerEnabled());
        assertEquals("en", stored.site.getLanguage());
        assertEquals(2, database.getSites().size());
    }

    @Test
    public void aPresetSiteIsLocked() {
        launch();
        clickDrawer("Sites");
        click(row(R.id.sites_recyclerview, "Wikipedia"));
        // For the preset Wikipedia the lock is shown, and the update, delete and Get info buttons
        // are all hidden.
        assertEquals(View.VISIBLE, view(R.id.site_edit_lock).getVisibility());
        assertEquals(View.GONE, view(R.id.site_edit_button_update).getVisibility());
        assertEquals(View.GONE, view(R.id.site_edit_button_delete).getVisibility());
        assertEquals(View.GONE, view(R.id.site_edit_button_infoget).getVisibility());
    }

    @Test
    public void saveRefusesAnEmptyField() {
        launch();
        clickDrawer("Sites");
        click(view(R.id.site_edit_site_add));
        // Saving a blank editor shows the site-info error and stores nothing.
        click(view(R.id.site_edit_button_update));
        assertEquals(activity.getString(R.string.mess_site_info_error), dialogMessage());
        assertEquals(2, database.getSites().size());
    }

    /** An editor closed before does not answer a later Get info. */
    @Test
    public void getInfoAnswersOnlyTheOpenEditor() {
        launch();
        clickDrawer("Sites");
        click(row(R.id.sites_recyclerview, "Probe Wiki"));
        // Back closes the first editor before the same site is opened again, and exactly one toast
        // follows the later Get info.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Settle.all();
        click(row(R.id.sites_recyclerview, "Probe Wiki"));
        click(view(R.id.site_edit_button_infoget));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Without an API at the site's root the one under /w/ is found; a site that can't be reached is not stored. */
    @Test
    public void getInfoFindsTheApiInItsFolderAndRefusesASiteThatCantBeReached() throws Exception {
        FakeWiki gone = new FakeWiki();
        gone.server.shutdown();
        launch();
        openEditorFor(gone.url());
        // An unreachable URL gives the not-found dialog and stores no site; the dialog is closed
        // before the next attempt.
        assertEquals(activity.getString(R.string.mess_not_found), dialogMessage());
        assertEquals(2, database.getSites().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // With apiInW set the fake wiki serves its API under w/, and the API URL that Get info
        // finds ends in "w//".
        wiki.apiInW = true;
        openEditorFor(wiki.url());
        assertEquals(wiki.url() + "w//", text(R.id.site_edit_edit_text_api_url));
        assertEquals("Probe Wiki", text(R.id.site_edit_edit_text_site_name));
        assertNull(dialogMessage());
    }

    @Test
    public void aServerWithoutAnApiIsReported() {
        launch();
        // Set after launch, so only the editor's request meets the server without an API, which
        // gives the get-error message.
        wiki.noApi = true;
        openEditorFor(wiki.url());
        assertEquals(activity.getString(R.string.mess_site_info_error_get), dialogMessage());
    }
}
