/*
 * Stand-in for the support library's SearchView: the platform SearchView does the work.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Collapses the view: the query is cleared and the view shows its icon. */
    public void b() {
        onActionViewCollapsed();
    }
}
