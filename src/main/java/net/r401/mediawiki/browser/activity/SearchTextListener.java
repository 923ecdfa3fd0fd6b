/*
 * Feeds each submitted query and every text change, empty text included, to dbListFragment.search.
 * Returning false leaves the SearchView's default handling in place.
 */
package net.r401.mediawiki.browser.activity;

import android.support.v7.widget.SearchView;

class SearchTextListener implements SearchView.OnQueryTextListener {
    final MainActivity activity;

    SearchTextListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.dbListFragment.search(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        activity.dbListFragment.search(newText);
        return false;
    }
}
