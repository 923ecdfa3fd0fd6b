/*
 * After each back-stack change, refreshes MainActivity's cached search, sites and web fragment
 * references by tag. It then updates the menu, the site list or the web margin for whichever
 * fragment is visible.
 */
package net.r401.mediawiki.browser.activity;

import android.app.FragmentManager;

class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    final MainActivity activity;

    BackStackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        activity.searchFragment = (SearchResultsFragment) activity.getFragmentManager().findFragmentByTag("SEARCH");
        if (!(activity.searchFragment != null && activity.searchFragment.isVisible())) {
            activity.invalidateOptionsMenu();
        }
        activity.sitesFragment = (SiteListFragment) activity.getFragmentManager().findFragmentByTag("SITES");
        if (activity.sitesFragment != null && activity.sitesFragment.isVisible()) {
            activity.sitesFragment.reloadSites();
        }
        activity.webFragment = (ArticleFragment) activity.getFragmentManager().findFragmentByTag("WEBVIEW");
        // Relies on the search reference refreshed above, so the web update is skipped while any
        // search fragment exists, even a hidden one.
        if (activity.webFragment != null && activity.webFragment.isVisible() && activity.searchFragment == null) {
            activity.invalidateOptionsMenu();
            activity.webFragment.updateMargin();
        }
    }
}
