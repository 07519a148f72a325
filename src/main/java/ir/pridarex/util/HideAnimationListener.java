/*
 * Completes the hide loop that ViewAnimator.startHideAnimation begins. Each time the animation
 * ends, it checks the shared hideAnimationStopped flag. If the flag is still clear, it asks
 * animateOut to post a fresh HideAnimationRunnable for the same view and resource.
 */
package ir.pridarex.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

/**
 * Hide animation listener that restarts the hide animation if it has not been stopped.
 */
class HideAnimationListener implements Animation.AnimationListener {
    final HideAnimationRunnable parent;
    private final Context context;
    private final View view;
    private final int animResId;

    HideAnimationListener(HideAnimationRunnable hideAnimationRunnable, Context context, View view, int animResId) {
        this.parent = hideAnimationRunnable;
        this.context = context;
        this.view = view;
        this.animResId = animResId;
    }

    public void onAnimationEnd(Animation animation) {
        // The flag is checked only at the end of a cycle, so a stop lets the running animation
        // finish.
        if (!ViewAnimator.hideAnimationStopped) {
            ViewAnimator.animateOut(context, view, animResId);
        }
    }

    public void onAnimationRepeat(Animation arg0) {
    }

    public void onAnimationStart(Animation arg0) {
    }
}
