/*
 * Validates and saves the site edit form. Only when all six text fields are non-empty does it
 * build a PageLink from them, store it through the host's database and close the pane. Otherwise
 * it shows an error through the pane's error display and leaves the form open.
 */
package net.r401.mediawiki.browser.activity;

import android.view.View;

import net.r401.android.common.Util;
import net.r401.mediawiki.browser.R;
import net.r401.mediawiki.browser.data.PageLink;

/**
 * Save button. Check that all data is entered, then save.
 */
class SaveClickListener implements View.OnClickListener {
    final SiteEditFragment owner;
    SaveClickListener(SiteEditFragment owner) { this.owner = owner; }
    @Override
    public void onClick(View view) {
        // The mobile spinner always has a selection, so only the six text fields need checking.
        if (   !owner.nameEdit.getText().toString().isEmpty()
            && !owner.apiUrlEdit.getText().toString().isEmpty()
            && !owner.urlEdit.getText().toString().isEmpty()
            && !owner.wikiUrlEdit.getText().toString().isEmpty()
            && !owner.topNameEdit.getText().toString().isEmpty()
            && !owner.nsFileEdit.getText().toString().isEmpty())
        {
            Util.hideKeyboard(owner.activity.getApplicationContext(), view);

            PageLink s = new PageLink();
            // siteId is 0 for a site never stored, or the ID loaded from the arguments or set by a
            // successful site info fetch.
            s.site.setId(owner.siteId);
            s.site.setName(owner.nameEdit.getText().toString());
            s.site.setApiUrl(
                    owner.apiUrlEdit.getText().toString()
                    .replaceAll("/api.php$", ""));
            s.site.setBaseUrl(owner.urlEdit.getText().toString());
            s.site.setArticlePath(owner.wikiUrlEdit.getText().toString());
            // The main page name is used both as the link's title and as the site's main page.
            s.setTitle(owner.topNameEdit.getText().toString());
            s.site.setMainPage(owner.topNameEdit.getText().toString());
            s.site.setFileNamespace(owner.nsFileEdit.getText().toString());
            // The spinner position is stored as the mobile setting, matching the index that
            // onActivityCreated passes to setSelection.
            s.site.setMobile(owner.mobileSpinner.getSelectedItemPosition());
            // Every site saved from this form has the drawer flag enabled.
            s.flags.setDrawerEnabled(true);

            owner.siteStore.getDatabase().saveSite(s);
            owner.close();
        } else {
            owner.errorDisplay.onAction(R.string.mess_title_error, R.string.mess_site_info_error);
        }
    }
}
