/*
 * When the page search view loses focus, collapses it, clears pageSearchVisible and rebuilds the
 * options menu, so the menu is built with the flag already cleared.
 */
package net.r401.mediawiki.browser.activity;

import android.view.View;

class SearchCollapseListener implements View.OnFocusChangeListener {
    final MainActivity activity;

    SearchCollapseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.pageSearchView.setIconified(true);
            activity.pageSearchVisible = false;
            activity.invalidateOptionsMenu();
        }
    }
}
