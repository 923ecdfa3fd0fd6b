/*
 * Click handler with an empty onClick; setting it on the results frame makes that frame clickable.
 */
package net.r401.mediawiki.browser.activity;

import android.view.View;

class SearchResultsClickListener implements View.OnClickListener {
    final SearchResultsFragment fragment;

    SearchResultsClickListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
    }
}
