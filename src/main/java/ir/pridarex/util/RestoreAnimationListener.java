/*
 * Drives the restore loop. When an animation ends and ViewAnimator.restoreAnimationStopped is
 * still false, it calls animateRestore to post another RestoreAnimationRunnable for the same view
 * and resource.
 */
package ir.pridarex.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

/**
 * Restore animation listener.
 */
class RestoreAnimationListener implements Animation.AnimationListener {
    final RestoreAnimationRunnable parent;
    private final Context context;
    private final View view;
    private final int animResId;

    RestoreAnimationListener(RestoreAnimationRunnable restoreAnimationRunnable, Context context, View view, int animResId) {
        this.parent = restoreAnimationRunnable;
        this.context = context;
        this.view = view;
        this.animResId = animResId;
    }

    public void onAnimationEnd(Animation animation) {
        // restoreAnimationStopped is public, so any caller can end this loop, but only at the next
        // cycle end.
        if (!ViewAnimator.restoreAnimationStopped) {
            ViewAnimator.animateRestore(context, view, animResId);
        }
    }

    public void onAnimationRepeat(Animation arg0) {
    }

    public void onAnimationStart(Animation arg0) {
    }
}
