package ir.pridarex.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

/**
 * Show animation listener that restarts the show animation if it has not been stopped.
 */
class ShowAnimationListener implements Animation.AnimationListener {
    final ShowAnimationRunnable parent;
    private final Context context;
    private final View view;
    private final int animResId;

    ShowAnimationListener(ShowAnimationRunnable showAnimationRunnable, Context context, View view, int animResId) {
        this.parent = showAnimationRunnable;
        this.context = context;
        this.view = view;
        this.animResId = animResId;
    }

    public void onAnimationEnd(Animation animation) {
        // The shared flag is read only when a cycle ends, so stopLoadingAnimation lets the current
        // cycle finish before the loop stops.
        if (!ViewAnimator.showAnimationStopped) {
            ViewAnimator.animateIn(context, view, animResId);
        }
    }

    public void onAnimationRepeat(Animation arg0) {
    }

    public void onAnimationStart(Animation arg0) {
    }
}
