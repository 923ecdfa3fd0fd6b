package net.r401.mediawiki.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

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
        assertTrue(article().getWebViewClient().shouldOverrideUrlLoading(webView, wiki.url() + "wiki/Mountain_Goat"));
        Settle.all();
        assertTrue(articleHtml(), articleHtml().contains("The page Mountain_Goat links"));
        assertTrue(articleHtml().contains("file:///android_asset/style.css"));
        assertEquals(wiki.url() + "wiki/Mountain_Goat", article().getLastLoadDataWithBaseURL().baseUrl);

        article().getWebViewClient().shouldOverrideUrlLoading(webView, wiki.url() + "wiki/File:Probe_square.png");
        Settle.all();
        assertEquals("a file page loads as it is", wiki.url() + "wiki/File%3AProbe_square.png", article().getLastLoadedUrl());

        assertFalse("a link to another host stays with the web view",
                article().getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/wiki/Other"));
    }

    @Test
    public void aServerErrorShowsItsDialog() {
        wiki.broken = true;
        launch();
        assertEquals(activity.getString(R.string.mess_server_error), dialogMessage());
        assertEquals(View.GONE, view(R.id.wv_progress).getVisibility());
    }

    @Test
    public void anUnreachableSiteShowsTheNetworkError() throws Exception {
        wiki.server.shutdown();
        launch();
        assertEquals(activity.getString(R.string.mess_network_error), dialogMessage());
    }

    /** The loading statuses and the dialog each one gives; a dialog waits until the one shown is closed. */
    @Test
    public void loadingStatusesGiveTheirDialogs() {
        launch();
        StatusBroadcaster status = new StatusBroadcaster(activity, "WV_LOADER", "LOADING");
        int[] codes = {-2, -404, -1, -500};
        int[] messages = {R.string.mess_network_error, R.string.mess_not_found, R.string.mess_not_found, R.string.mess_server_error};
        for (int i = 0; i < codes.length; i++) {
            status.sendStatus(codes[i]);
            Settle.all();
            assertEquals(activity.getString(messages[i]), dialogMessage());
            status.sendStatus(-2);
            Settle.all();
            assertEquals("a second dialog does not stack", activity.getString(messages[i]), dialogMessage());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Settle.all();
            assertNull(dialogMessage());
        }
        status.sendStatus(40);
        Settle.all();
        assertNull(dialogMessage());
    }
}
