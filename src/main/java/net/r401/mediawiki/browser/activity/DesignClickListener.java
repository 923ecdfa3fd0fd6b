/*
 * A click on the design panel's outer layout sends code 2002 with value 0 to the fragment's
 * settings listener.
 */
package net.r401.mediawiki.browser.activity;

import android.view.View;

class DesignClickListener implements View.OnClickListener {
    final DesignFragment fragment;

    DesignClickListener(DesignFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.settingsListener.onProgress(2002, 0D);
    }
}
