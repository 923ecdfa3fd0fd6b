/*
 * Runs findAll on the web fragment with each submitted query. Text changes do nothing, and both
 * methods return false to keep the SearchView's default handling.
 */
package net.r401.mediawiki.browser.activity;

import android.support.v7.widget.SearchView;

class SearchWebListener implements SearchView.OnQueryTextListener {
    final MainActivity activity;

    SearchWebListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.webFragment.findAll(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
