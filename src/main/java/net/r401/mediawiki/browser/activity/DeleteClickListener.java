/*
 * Handles the delete button on the site edit pane: hides the keyboard, deletes the site stored
 * under the pane's current siteId, shows a short toast, then closes the pane through
 * SiteEditFragment.close().
 */
package net.r401.mediawiki.browser.activity;

import android.view.View;
import android.widget.Toast;

import net.r401.android.common.Util;
import net.r401.mediawiki.browser.R;

/**
 * Delete button. Unless there is an ID, the button stay disabled.
 */
class DeleteClickListener implements View.OnClickListener {
    final SiteEditFragment owner;
    DeleteClickListener(SiteEditFragment owner) { this.owner = owner; }
    @Override
    public void onClick(View view) {
        Util.hideKeyboard(owner.activity.getApplicationContext(), view);
        owner.siteStore.getDatabase().deleteSite(owner.siteId);

        Toast.makeText(owner.activity.getApplicationContext(), R.string.mess_delete, Toast.LENGTH_SHORT).show();
        // Closing also sends code 2017 to the host, which can then refresh its site list.
        owner.close();
    }
}
