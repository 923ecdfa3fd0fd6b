/*
 * Stand-in for the support library's AppCompat activity, under the shortened name that
 * activity/AutoHideActivity extends. The platform Activity does the work.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class e extends Activity {

    /** The toolbar becomes the action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar. */
    public ActionBar f() {
        return new ActionBar(getActionBar());
    }
}
