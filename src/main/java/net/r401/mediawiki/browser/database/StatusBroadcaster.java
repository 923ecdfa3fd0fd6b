/*
 * Sends and receives int status values as app-local broadcasts through LocalBroadcastManager,
 * keyed by an action string and an extra name that are fixed for each instance. Instances built
 * with the same action reach the same receivers, whichever instance registered them.
 */
package net.r401.mediawiki.browser.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class StatusBroadcaster {

    private Context context;
    private String action;
    private String extraKey;

    public StatusBroadcaster(Context context, String action, String extraKey) {
        this.action = action;
        this.extraKey = extraKey;
        this.context = context;
    }

    public void sendStatus(int progress) {
        Intent intent = new Intent(action).putExtra(extraKey, progress);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void register(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(
                (receiver), new IntentFilter(action)
        );
    }

    public void unregister(BroadcastReceiver receiver) {
        // getInstance holds one process-wide manager, so unregistering through the application
        // context reaches receivers registered through any context.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }

}
