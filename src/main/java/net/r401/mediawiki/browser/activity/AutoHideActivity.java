/*
 * Base activity whose toolbar slides off while content scrolls down and slides back when scrolling
 * up or near the top. Scroll events arrive through onScrolled, which accumulates movement into
 * offset and calls setToolbarVisible; that method animates only when visibility actually changes.
 * Subclasses must call setupToolbar before any scroll event or offset query, since toolbar is null
 * until then. The thresholds are read from dimension resources in onResume. Start and restart each
 * send a "Main" screen view through the tracker manager created in onCreate.
 */
package net.r401.mediawiki.browser.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.r401.android.common.TrackerId;
import net.r401.android.common.TrackerManager;
import net.r401.mediawiki.browser.R;

public class AutoHideActivity extends AppCompatActivity implements ScrollListener {
    private static final String TAG = AutoHideActivity.class.getSimpleName();
    protected TrackerManager trackerManager;
    /**
     * While true, scroll events leave the toolbar as it is.
     */
    protected Boolean toolbarLocked = false;
    protected Toolbar toolbar;
    private int sensitivity = 0;
    private int min_y = 0;
    private int offset = 0;
    private boolean toolbarVisible = true;
    TypedArray styledAttributes;

    @Override
    public void onScrolled(int currentY, int dy) {
        if (!toolbarLocked) {
            // Example with sensitivity 20: dy 35 is clamped to 20, and an offset of 15 becomes 35,
            // so past min_y the toolbar hides. A following dy of -30 clamps to -20 and flips the
            // sign, so offset restarts at -20 and the toolbar shows.
            if (dy > sensitivity) {
                dy = sensitivity;
            } else if (dy < -sensitivity) {
                dy = -sensitivity;
            }
            // a change of scroll direction restarts the accumulated offset
            if ((Math.signum(dy) * Math.signum(offset)) < 0) {
                offset = dy;
            } else {
                offset += dy;
            }
            // Before onResume loads the thresholds both are 0, so every dy clamps to 0 and a fresh
            // offset of 0 keeps the toolbar visible.
            setToolbarVisible(currentY < min_y || offset <= -sensitivity);
        }
    }

    protected void setToolbarVisible(boolean visible) {
        if (visible != toolbarVisible) {
            toolbarVisible = visible;
            animateToolbar(visible);
        }
    }

    protected void animateToolbar(boolean visible) {
        if (visible) {
            toolbar.animate().translationY(0).alpha(1).setDuration(300).setInterpolator(new DecelerateInterpolator());
        } else {
            // Shifting up by the toolbar's bottom edge moves that edge to the top of its parent.
            toolbar.animate().translationY(-toolbar.getBottom()).alpha(0).setDuration(300).setInterpolator(new DecelerateInterpolator());
        }
    }

    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    protected void loadScrollThresholds() {
        min_y = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_min_y);
        sensitivity = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_sensivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.trackerManager = new TrackerManager(this.getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Tracker t = trackerManager.getTracker(TrackerId.APP_TRACKER);
        t.setScreenName("Main");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadScrollThresholds();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = trackerManager.getTracker(TrackerId.APP_TRACKER);
        t.setScreenName("Main");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public int getToolbarOffset() {
        // A bottom of 0 means the toolbar has no layout yet, so the theme's action bar size plus
        // 50 px is used; for example, a size of 168 gives -218. Otherwise the result is the
        // negated bottom edge.
        if (toolbar.getBottom() == 0) {
            int[] attrs = new int[]{android.R.attr.actionBarSize};
            styledAttributes = getApplicationContext().obtainStyledAttributes(attrs);
            int actionBarSize = styledAttributes.getDimensionPixelSize(0, -1);
            styledAttributes.recycle();
            return (actionBarSize + 50) * -1;
        } else {
            return -toolbar.getBottom();
        }
    }
}
