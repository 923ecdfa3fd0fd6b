/*
 * Stand-in for the support library's drawer toggle under the shortened name that
 * activity/DrawerToggle extends; b(View) is called when the drawer has closed.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

public class r extends ActionBarDrawerToggle {
    public r(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        super(activity, drawerLayout, openDescription, closeDescription);
    }
}
