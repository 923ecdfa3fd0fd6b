/*
 * Broadcast receiver tied to one InitFragment: a broadcast whose "LOADING" extra is exactly 100
 * passes code 2018, with no item, to that fragment's listener; a missing extra reads as 0 and is
 * ignored.
 */
package net.r401.mediawiki.browser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InitLoadingReceiver extends BroadcastReceiver {
    final InitFragment fragment;

    InitLoadingReceiver(InitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("LOADING", 0) == 100)
            fragment.listener.onItemSelected(2018, null);
    }
}
