/*
 * Paints a one-dp grey line along the bottom edge of each visible row except the last, kept inside
 * the list's horizontal padding.
 */
package net.r401.mediawiki.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

/**
 * Draws a thin line between the rows of a list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final float height;

    public DividerDecoration(Context context) {
        paint.setColor(0xffdddddd);
        // The density in pixels equals one dp, so the line is 2 px tall at density 2.
        height = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        // Stops one short of the child count so no line follows the last row.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            float bottom = parent.getChildAt(i).getBottom();
            canvas.drawRect(parent.getPaddingLeft(), bottom - height, parent.getWidth() - parent.getPaddingRight(), bottom, paint);
        }
    }
}
