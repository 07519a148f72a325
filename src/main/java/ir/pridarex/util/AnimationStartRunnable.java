/*
 * Middle stage of the showWithDelay chain, run after VisibilityRunnable. It loads the animation
 * resource, attaches an AnimationEndVisibilityListener carrying every setting, and starts the
 * animation on the view. Its visible field holds the visibility to apply at the end, and
 * visibleAfter holds the one the chain started with.
 */
package ir.pridarex.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Runnable that starts the animation for a view with a listener that handles
 * post-animation actions.
 */
class AnimationStartRunnable implements Runnable {
    final VisibilityRunnable parent;
    private final Context context;
    private final int animResId;
    private final View view;
    private final Boolean visible;
    private final boolean animate;
    private final Boolean visibleAfter;
    private final int duration;

    AnimationStartRunnable(VisibilityRunnable visibilityRunnable, Context context, int animResId, View view, Boolean visible, boolean animate, Boolean visibleAfter, int duration) {
        this.parent = visibilityRunnable;
        this.context = context;
        this.animResId = animResId;
        this.view = view;
        this.visible = visible;
        this.animate = animate;
        this.visibleAfter = visibleAfter;
        this.duration = duration;
    }

    public void run() {
        // A fresh Animation is loaded on each run, so repeated loops never share an animation
        // object.
        Animation animation = AnimationUtils.loadAnimation(context, animResId);
        animation.setAnimationListener(new AnimationEndVisibilityListener(this, visible, view, animate, context, animResId, visibleAfter, duration));
        view.startAnimation(animation);
    }
}
