/*
 * Maps progress codes broadcast under the LOADING extra onto a SearchResultsFragment's progress
 * bar and its error callback.
 */
package net.r401.mediawiki.browser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.r401.mediawiki.browser.R;

class SearchLoadingReceiver extends BroadcastReceiver {
    final SearchResultsFragment fragment; 
    SearchLoadingReceiver(SearchResultsFragment target) { 
        super(); 
        fragment = target;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which shows the bar and resets it.
        int progress = intent.getIntExtra("LOADING", 0);
        // -1 signals failure: the bar is hidden and the listener gets the error title and message
        // resource ids.
        if (progress==-1) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.listener.onAction(R.string.mess_title_error, R.string.mess_network_error );
        } else if (progress == 0) {
            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.progressBar.setProgress(progress);
        } else if (progress == 100) {
            fragment.progressBar.setProgress(progress);
            fragment.progressBar.setVisibility(View.GONE);                    
        } else fragment.progressBar.setProgress(progress);
    }
}
