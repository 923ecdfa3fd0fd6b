/*
 * Stand-in for the support library's ActionBarDrawerToggle: the home item of the action bar
 * opens and closes the drawer of a DrawerLayout.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDescription;
    private final int closeDescription;
    private boolean indicatorEnabled = true;

    ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
        syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /**
     * True when the item was the home item and the drawer was opened or closed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home || !indicatorEnabled)
            return false;
        if (drawerLayout.isDrawerOpen())
            drawerLayout.b();
        else
            drawerLayout.openDrawer();
        return true;
    }

    /**
     * The home button describes what a tap on it does next.
     */
    public void syncState() {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null)
            bar.setHomeActionContentDescription(drawerLayout.isDrawerOpen() ? closeDescription : openDescription);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void b(View drawerView) {
        syncState();
    }
}
