/*
 * Tests saving an article for offline reading: the saved HTML and its images, the Saved pages list
 * with its filter, opening and deleting an entry, saving after the activity is brought back, and
 * refusing an image whose name climbs out of its folder.
 */
package net.r401.mediawiki.browser;

import android.support.v7.widget.SearchView;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.r401.mediawiki.browser.database.HashUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ArchiveTest extends AppTest {

    private String save(String title) {
        launch();
        WebView webView = view(R.id.article_view);
        // Feeds a link tap to the article's WebViewClient, as a click on a link to the title
        // would.
        article().getWebViewClient().shouldOverrideUrlLoading(webView, wiki.url() + "wiki/" + title);
        Settle.all();
        clickMenu(R.id.action_save);
        // The hash of the page URL is the base name the test expects for the saved HTML file and
        // for its image folder.
        return HashUtil.sha1Hex(wiki.url() + "wiki/" + title);
    }

    @Test
    public void aSavedPageIsListedOpenedOfflineAndDeleted() throws Exception {
        String name = save("Mountain_Goat");
        assertEquals(activity.getString(R.string.mess_save_success), ShadowToast.getTextOfLatestToast());
        File html = activity.getFileStreamPath(name + ".html");
        File image = new File(activity.getFileStreamPath(name), "Probe_square.png");
        assertTrue(image.exists());
        String saved = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
        // The image must now point into the page's own folder by a relative path, not to the wiki.
        assertTrue(saved, saved.contains("src=\"" + name + "/Probe_square.png\""));
        assertFalse("srcset is dropped", saved.contains("srcset"));

        clickDrawer("Saved pages");
        assertEquals(Arrays.asList("Mountain_Goat"), titles(R.id.recyclerview));
        SearchView filter = view(R.id.search_db);
        filter.setQuery("Lake", false);
        Settle.all();
        // Lake is not part of the only saved title, so this filter leaves no rows.
        assertEquals(Arrays.asList(), titles(R.id.recyclerview));
        filter.setQuery("Goat", false);
        Settle.all();
        click(row(R.id.recyclerview, "Mountain_Goat"));
        assertEquals("file://" + html.getPath(), article().getLastLoadedUrl());

        clickDrawer("Saved pages");
        click(row(R.id.recyclerview, "Mountain_Goat").findViewById(R.id.item_delete));
        assertEquals(Arrays.asList(), titles(R.id.recyclerview));
        assertFalse(html.exists());
        assertFalse(activity.getFileStreamPath(name).exists());
    }

    /**
     * A page saved after the app was left and came back reports it; its links to its own site lead
     * to the site, beside protocol-relative ones.
     */
    @Test
    public void aPageSavedAfterAComeBackIsReportedAndLinksToItsSite() throws Exception {
        launch();
        controller.pause().stop().restart().start().resume();
        Settle.all();
        clickMenu(R.id.action_save);
        assertEquals(activity.getString(R.string.mess_save_success), ShadowToast.getTextOfLatestToast());
        File html = activity.getFileStreamPath(HashUtil.sha1Hex(wiki.url() + "wiki/Main_Page") + ".html");
        String saved = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
        // The main page's parse answer links Alpine_Lake by a site-relative path and the goat page
        // by a protocol-relative one; the saved file must hold both as absolute links, the second
        // with http.
        assertTrue(saved, saved.contains("href=\"" + wiki.url() + "wiki/Alpine_Lake\""));
        assertTrue(saved, saved.contains("href=\"http://commons.example.org/wiki/Goat\""));
    }

    @Test
    public void anImageNameThatLeavesItsFolderIsRefused() {
        // FakeWiki renders Evil with an image whose percent-encoded dot-dot segments would place
        // evil.png outside the image folder.
        save("Evil");
        assertEquals(activity.getString(R.string.mess_save_fail), ShadowToast.getTextOfLatestToast());
        // Neither the files folder nor its parent may hold the escaped image.
        assertFalse(new File(activity.getFilesDir().getParentFile(), "evil.png").exists());
        assertFalse(new File(activity.getFilesDir(), "evil.png").exists());
    }
}
