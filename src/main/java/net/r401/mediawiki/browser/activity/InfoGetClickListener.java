package net.r401.mediawiki.browser.activity;

import android.view.View;

import net.r401.android.common.AppLog;
import net.r401.android.common.Util;
import net.r401.mediawiki.browser.parser.SiteInfoTask;

/**
 * Get Site Info Button listener.
 * Pass the URL provided to SiteInfoTask.execute(url).
 * Site details will be provided as a broadcast when API fetch is done.
 */
class InfoGetClickListener implements View.OnClickListener {
    final SiteEditFragment owner;
    InfoGetClickListener(SiteEditFragment owner) { this.owner = owner; }
    @Override
    public void onClick(View view) {
        // An empty site URL does nothing: no task starts and no error is shown.
        if (!owner.urlEdit.getText().toString().isEmpty()) {
            Util.hideKeyboard(owner.activity.getApplicationContext(), view);
            AppLog.log(SiteEditFragment.TAG, "Get site info " + owner.urlEdit.getText().toString());
            // The task receives the current siteId, and its result comes back through
            // SiteLoadReceiver.
            new SiteInfoTask(owner.activity.getApplicationContext(), owner.siteStore.getDatabase(), owner.siteId)
                    .execute(owner.urlEdit.getText().toString());

            // Spinning.
            owner.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
