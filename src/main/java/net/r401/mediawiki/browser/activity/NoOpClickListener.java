/*
 * Click handler whose onClick does nothing with the click or its MainActivity.
 */
package net.r401.mediawiki.browser.activity;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final MainActivity activity;

    NoOpClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
