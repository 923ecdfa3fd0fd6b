package net.r401.mediawiki.browser.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import net.r401.mediawiki.browser.activity.ScrollListener;

/**
 * The article's WebView. It reports its scrolling to the activity handed to set(), unless the
 * toolbar lock is set.
 */
public class ArticleView extends WebView {
    private ScrollListener scrollListener;
    /**
     * Must not be set to null, because onScrollChanged unboxes it.
     */
    private Boolean toolbarLock = false;

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void set(Activity activity) {
        // The activity must implement ScrollListener, or the cast throws ClassCastException.
        this.scrollListener = (ScrollListener) activity;
    }

    public void setToolbarLock(Boolean lock) {
        this.toolbarLock = lock;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null && !toolbarLock) {
            // Gives the new top offset and the change since the last call. It is negative when
            // scrolling up: 300 to 250 gives -50.
            scrollListener.onScrolled(t, t - oldt);
        }
    }
}
