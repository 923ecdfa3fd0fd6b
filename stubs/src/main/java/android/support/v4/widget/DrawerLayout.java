/*
 * Stand-in for the support library's DrawerLayout. The first child is the content, the second
 * the drawer, which is hidden until it is opened and then shown over the content.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        /** The drawer has closed. */
        void b(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(1).setVisibility(GONE);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpen() {
        return getChildAt(1).getVisibility() == VISIBLE;
    }

    public void openDrawer() {
        View drawer = getChildAt(1);
        drawer.setVisibility(VISIBLE);
        if (listener != null)
            listener.onDrawerOpened(drawer);
    }

    /** Closes the drawer. */
    public void b() {
        View drawer = getChildAt(1);
        if (drawer.getVisibility() != VISIBLE)
            return;
        drawer.setVisibility(GONE);
        if (listener != null)
            listener.b(drawer);
    }
}
