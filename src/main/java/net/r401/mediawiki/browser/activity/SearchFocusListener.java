/*
 * When the web search view loses focus, collapses it to its icon; gaining focus does nothing.
 */
package net.r401.mediawiki.browser.activity;

import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {
    final MainActivity activity;

    SearchFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.webSearchView.setIconified(true);
        }
    }
}
