/*
 * Robolectric tests check how the article view loads pages and reports failures. Links go straight
 * to the article's WebViewClient, whose return value tells whether the app took the link. The
 * rendered HTML, its base URL or the raw loaded URL then shows which path the load took. Failure
 * cases break the fake wiki, point a site at a shut-down server, or send statuses directly through
 * a StatusBroadcaster, and each check reads the latest dialog's message.
 */
package net.r401.mediawiki.browser;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import net.r401.mediawiki.browser.data.PageLink;
import net.r401.mediawiki.browser.database.StatusBroadcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ReadTest extends AppTest {

    @Test
    public void aLinkInTheSiteOpensItsRenderedPage() {
        launch();
        WebView webView = view(R.id.article_view);
        // A link on the wiki's own host is taken over (returns true) and rendered as HTML whose
        // base URL is the article URL, and that HTML refers to the bundled style sheet.
        assertTrue(article().getWebViewClient().shouldOverrideUrlLoading(webView, wiki.url() + "wiki/Mountain_Goat"));
        Settle.all();
        assertTrue(articleHtml(), articleHtml().contains("The page Mountain_Goat links"));
        assertTrue(articleHtml().contains("file:///android_asset/style.css"));
        assertEquals(wiki.url() + "wiki/Mountain_Goat", article().getLastLoadDataWithBaseURL().baseUrl);

        // A file link is loaded by URL instead of rendered, with the colon in the title
        // percent-encoded as %3A.
        article().getWebViewClient().shouldOverrideUrlLoading(webView, wiki.url() + "wiki/File:Probe_square.png");
        Settle.all();
        assertEquals("a file page loads as it is", wiki.url() + "wiki/File%3AProbe_square.png", article().getLastLoadedUrl());

        assertFalse("a link to another host stays with the web view",
                article().getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/wiki/Other"));
    }

    @Test
    public void aServerErrorShowsItsDialog() {
        // With the fake wiki broken, the first load after launch ends in the server-error dialog
        // and the progress bar is hidden again.
        wiki.broken = true;
        launch();
        assertEquals(activity.getString(R.string.mess_server_error), dialogMessage());
        assertEquals(View.GONE, view(R.id.wv_progress).getVisibility());
    }

    /**
     * A site that can't be reached, opened after a page, gives the network error; its loader runs
     * at once, as a fast failure does, so the replaced page still hears the status.
     */
    @Test
    public void anUnreachableSiteShowsTheNetworkError() throws Exception {
        // A FakeWiki whose server is shut down at once gives a URL that nothing answers on.
        FakeWiki gone = new FakeWiki();
        gone.server.shutdown();
        PageLink far = new PageLink();
        far.setTitle("Main_Page");
        far.site.setName("Gone Wiki");
        far.site.setBaseUrl(gone.url());
        far.site.setApiUrl(gone.url());
        far.site.setArticlePath(gone.url() + "wiki");
        // Drawer-enabled so that clickDrawer can find the site by its name.
        far.flags.setDrawerEnabled(true);
        database.saveSite(far);
        launch();
        // Runs AsyncTasks on the calling thread during the drawer click; the finally block puts
        // the counting executor back even if the click throws.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            clickDrawer("Gone Wiki");
        } finally {
            Settle.countTasks();
        }
        assertEquals(activity.getString(R.string.mess_network_error), dialogMessage());
    }

    /** A not-found status gives its dialog; a second dialog waits until the one shown is closed. */
    @Test
    public void aNotFoundStatusGivesItsDialogAndDialogsDoNotStack() {
        launch();
        // Sends statuses under the loader name and action the page listens to, with no network
        // load involved.
        StatusBroadcaster status = new StatusBroadcaster(activity, "WV_LOADER", "LOADING");
        status.sendStatus(-404);
        Settle.all();
        assertEquals(activity.getString(R.string.mess_not_found), dialogMessage());
        // Sent while the not-found dialog is open, the -2 status leaves that dialog's message in
        // place.
        status.sendStatus(-2);
        Settle.all();
        assertEquals("a second dialog does not stack", activity.getString(R.string.mess_not_found), dialogMessage());
        // Once the negative button closes the dialog, no dialog message is found, and the same -2
        // status now brings up the network-error dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Settle.all();
        assertNull(dialogMessage());
        status.sendStatus(-2);
        Settle.all();
        assertEquals(activity.getString(R.string.mess_network_error), dialogMessage());
    }
}
