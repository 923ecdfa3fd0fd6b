/*
 * Stand-in for the support library's DefaultItemAnimator: rows fade in when the list is laid out.
 */
package android.support.v7.widget;

import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;

public class DefaultItemAnimator {
    final LayoutAnimationController controller;

    public DefaultItemAnimator() {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(250);
        controller = new LayoutAnimationController(fadeIn, 0f);
    }
}
