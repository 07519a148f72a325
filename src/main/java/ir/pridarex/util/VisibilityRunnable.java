/*
 * First stage of the showWithDelay chain, run after the posted delay. It applies the starting
 * visibility, then posts an AnimationStartRunnable to play the animation and apply the ending
 * visibility.
 */
package ir.pridarex.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * Runnable that sets the view's visibility and then posts the start of its animation.
 */
class VisibilityRunnable implements Runnable {
    private final Boolean visible;
    private final View view;
    private final Context context;
    private final int animResId;
    private final Boolean visibleAfter;
    private final boolean animate;
    private final int duration;

    VisibilityRunnable(Boolean visible, View view, Context context, int animResId, Boolean visibleAfter, boolean animate, int duration) {
        this.visible = visible;
        this.view = view;
        this.context = context;
        this.animResId = animResId;
        this.visibleAfter = visibleAfter;
        this.animate = animate;
        this.duration = duration;
    }

    public void run() {
        try {
            if (visible)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.INVISIBLE);
            // visibleAfter goes into the next stage's visible slot, and visible goes into its
            // visibleAfter slot. The animation therefore ends on visibleAfter, while visible is
            // kept for a repeat.
            new Handler().post(new AnimationStartRunnable(this, context, animResId, view, visibleAfter, animate, visible, duration));
        } catch (Exception ex) {
        }
    }
}
