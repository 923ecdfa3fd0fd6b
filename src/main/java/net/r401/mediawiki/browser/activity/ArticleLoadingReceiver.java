/*
 * Turns loading-status integers from a broadcast into UI changes on one ArticleFragment. Failure
 * codes (-1, -2, -400 to -499, and -500 or lower) stop loader 10, hide the progress bar and show
 * an error dialog through the fragment's errorDisplay. Status 0 shows the bar, 100 hides it and
 * may unlock the web toolbar, and 201 and 202 show save toasts. Any other value becomes the bar's
 * progress.
 */
package net.r401.mediawiki.browser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import net.r401.mediawiki.browser.R;

class ArticleLoadingReceiver extends BroadcastReceiver {
    final ArticleFragment fragment;

    ArticleLoadingReceiver(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fragment already replaced may still get a status sent before it was unregistered.
        if (!fragment.isAdded())
            return;
        // A missing extra reads as 0, which shows the bar at zero progress.
        int status = intent.getIntExtra("LOADING", 0);

        if (status == -2) {
            fragment.getLoaderManager().destroyLoader(10);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.errorDisplay.onAction(R.string.mess_title_error, R.string.mess_network_error);
        }

        if (status <= -500) {
            fragment.getLoaderManager().destroyLoader(10);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.errorDisplay.onAction(R.string.mess_title_error, R.string.mess_server_error);
        }

        // -1 and the whole 400 range mean not found; for example, -404 gives the not-found dialog.
        if ((status == -1) || ((status <= -400) && (status > -500))) {
            fragment.getLoaderManager().destroyLoader(10);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.errorDisplay.onAction(R.string.mess_title_error, R.string.mess_not_found);
        } else if (status == 0) {
            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.progressBar.setProgress(status);
        } else if (status == 100) {
            fragment.progressBar.setProgress(status);
            fragment.progressBar.setVisibility(View.GONE);
            // Page type 3 keeps the toolbar locked after loading ends.
            if (fragment.pageType != 3) {
                fragment.webView.setToolbarLock(false);
            }
        } else if (status == 201) {
            Toast.makeText(fragment.activity, R.string.mess_save_success, Toast.LENGTH_SHORT).show();
        } else if (status == 202) {
            Toast.makeText(fragment.activity, R.string.mess_save_fail, Toast.LENGTH_SHORT).show();
        } else {
            fragment.progressBar.setProgress(status);
        }
    }
}
