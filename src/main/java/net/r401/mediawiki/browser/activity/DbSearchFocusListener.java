/*
 * When the database search view loses focus, collapses it back to its icon; gaining focus changes
 * nothing.
 */
package net.r401.mediawiki.browser.activity;

import android.view.View;

class DbSearchFocusListener implements View.OnFocusChangeListener {
    final MainActivity activity;

    DbSearchFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.dbSearchView.setIconified(true);
        }
    }
}
