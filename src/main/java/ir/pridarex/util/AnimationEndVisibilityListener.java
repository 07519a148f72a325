/*
 * Final stage of the chain that ViewAnimator.showWithDelay starts. VisibilityRunnable sets the
 * first visibility, AnimationStartRunnable plays the animation, and this listener applies the
 * second visibility when it ends. With animate set, it calls showWithDelay again, so the chain
 * loops with no stop condition of its own.
 */
package ir.pridarex.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that sets the view's final visibility when the animation ends and,
 * if requested, starts the cycle again with the visibilities swapped.
 */
class AnimationEndVisibilityListener implements Animation.AnimationListener {
    final AnimationStartRunnable parent;
    private final Boolean visible;
    private final View view;
    private final boolean animate;
    private final Context context;
    private final int animResId;
    private final Boolean visibleAfter;
    private final int duration;

    AnimationEndVisibilityListener(AnimationStartRunnable animationStartRunnable, Boolean visible, View view, boolean animate, Context context, int animResId, Boolean visibleAfter, int duration) {
        this.parent = animationStartRunnable;
        this.visible = visible;
        this.view = view;
        this.animate = animate;
        this.context = context;
        this.animResId = animResId;
        this.visibleAfter = visibleAfter;
        this.duration = duration;
    }

    public void onAnimationEnd(Animation animation) {
        if (visible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.INVISIBLE);
        try {
            // Here visibleAfter holds the visibility the chain began with, and visible holds the
            // one just applied. This call therefore passes showWithDelay the same pair it first
            // received, and each loop repeats the same sequence after duration ms.
            if (animate)
                ViewAnimator.showWithDelay(context, view, animResId, visibleAfter, visible, duration, animate);
        } catch (Exception ex1) {
        }
    }

    public void onAnimationRepeat(Animation arg0) {
    }

    public void onAnimationStart(Animation arg0) {
    }
}
