package net.r401.mediawiki.browser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.r401.mediawiki.browser.R;

class LoadingReceiver3 extends BroadcastReceiver {
    final SearchResultsFragment activity; 
    LoadingReceiver3(SearchResultsFragment target) { 
        super(); 
        activity = target;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        int progress = intent.getIntExtra("LOADING", 0);
        // -1 means the load failed: hide the bar and report a network error. 0 shows the bar; 100
        // hides it after a final update. Any other value only moves the bar.
        if (progress==-1) {
            activity.progressBar.setVisibility(View.GONE);
            activity.listener.onAction(R.string.mess_title_error, R.string.mess_network_error );
        } else if (progress == 0) {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(progress);
        } else if (progress == 100) {
            activity.progressBar.setProgress(progress);
            activity.progressBar.setVisibility(View.GONE);                    
        } else activity.progressBar.setProgress(progress);
    }
}
