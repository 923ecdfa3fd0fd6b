/*
 * Click handler that asks MainActivity to start a search with action code 2011 and an empty
 * keyword.
 */
package net.r401.mediawiki.browser.activity;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final MainActivity activity;

    ActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startSearch(2011, "");
    }
}
