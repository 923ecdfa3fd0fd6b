/*
 * Stand-in for the support library's LinearLayoutManager: a vertical list, which the ListView
 * under the RecyclerView stand-in lays out itself.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
