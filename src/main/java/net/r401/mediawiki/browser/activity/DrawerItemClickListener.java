/*
 * Drawer list click handler: it logs the position, hands it to MainActivity.selectDrawerItem, then
 * closes all drawers, so the selection is handled before the drawer closes.
 */
package net.r401.mediawiki.browser.activity;

import android.view.View;
import android.widget.AdapterView;

import net.r401.android.common.AppLog;

public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    public DrawerItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        AppLog.debug(MainActivity.TAG, "DRAWER " + position);
        activity.selectDrawerItem(position);
        activity.drawerLayout.closeDrawers();
    }
}
