/*
 * One pass of the restore loop begun by ViewAnimator.startRestoreAnimation. It loads the
 * animation, attaches a RestoreAnimationListener that schedules the next pass, and starts it on
 * the view. The loop stops only through the restoreAnimationStopped flag.
 */
package ir.pridarex.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Runnable that starts the restore animation with a listener that keeps the
 * animation cycling.
 */
class RestoreAnimationRunnable implements Runnable {
    private final Context context;
    private final int animResId;
    private final View view;

    RestoreAnimationRunnable(Context context, int animResId, View view) {
        this.context = context;
        this.animResId = animResId;
        this.view = view;
    }

    public void run() {
        Animation animation = AnimationUtils.loadAnimation(context, animResId);
        animation.setAnimationListener(new RestoreAnimationListener(this, context, view, animResId));
        view.startAnimation(animation);
    }
}
