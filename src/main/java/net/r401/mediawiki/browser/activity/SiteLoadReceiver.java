/*
 * Handles the SE_LOADING status sent after a site info fetch started by the edit pane's info
 * button. The extra holds either a negative error code or the ID of the site row the fetch saved.
 * Every outcome hides the pane's progress bar.
 */
package net.r401.mediawiki.browser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.data.PageLink;

/**
 * Receiver for site info loading results.
 * On error, show a message. On success, show the site details & favicon.
 * In both cases the progress bar is hidden.
 */
class SiteLoadReceiver extends BroadcastReceiver {
    final SiteEditFragment owner;
    SiteLoadReceiver(SiteEditFragment owner) { super(); this.owner = owner; }
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which matches no error code and is therefore taken by the
        // success branch.
        long siteId = intent.getIntExtra("SE_LOADING", 0);
        // Codes -1, -2 and -3 each show their own error dialog and leave the form and siteId
        // unchanged.
        if (siteId == -1) {
            owner.errorDisplay.onAction(R.string.mess_title_error, R.string.mess_site_info_error_get);
            owner.progressBar.setVisibility(View.GONE);
        } else if (siteId == -2) {
            owner.errorDisplay.onAction(R.string.mess_title_error, R.string.mess_not_found);
            owner.progressBar.setVisibility(View.GONE);
        } else if (siteId == -3) {
            owner.errorDisplay.onAction(R.string.mess_title_error, R.string.mess_ssl_error);
            owner.progressBar.setVisibility(View.GONE);
        } else {
            // Any value other than -1, -2 or -3 is treated as the ID of the stored site.
            Toast.makeText(owner.activity.getApplicationContext(), R.string.mess_update, Toast.LENGTH_SHORT).show();

            // The fetched ID is adopted, so a later save or delete acts on that row. For example,
            // a status of 7 makes siteId 7.
            owner.siteId = siteId;

            // The form is filled from the database row, not from the broadcast, which carries only
            // the ID.
            PageLink s = owner.siteStore.getDatabase().getSite(owner.siteId);
            owner.nameEdit.setText(s.site.getName());
            owner.apiUrlEdit.setText(s.site.getApiUrl() + "/");
            owner.urlEdit.setText(s.site.getBaseUrl());
            owner.wikiUrlEdit.setText(s.site.getArticlePath() + "/");
            owner.mobileSpinner.setSelection(s.site.getMobile());
            // The top name field is filled from the page title here, where onActivityCreated uses
            // getMainPage().
            owner.topNameEdit.setText(s.getTitle());
            owner.nsFileEdit.setText(s.site.getFileNamespace());
            // Delete is enabled now that a stored ID exists.
            owner.deleteButton.setEnabled(true);

            // loadFavicon reads owner.siteId, so it has to run after the assignment above.
            owner.loadFavicon();

            owner.progressBar.setVisibility(View.GONE);
        }
    }
}
