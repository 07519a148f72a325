/*
 * Animator callback for AutoScroller that chains sweeps. When a sweep to 0 ends, it starts one to
 * viewWidth, and any other target sends the view back to 0. The scroll view keeps going back and
 * forth until AutoScroller stops it.
 */
package ir.pridarex.util;

import android.animation.Animator;

class ScrollEndListener implements Animator.AnimatorListener {
    final AutoScroller owner;
    private final int target;

    ScrollEndListener(final AutoScroller owner, int target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (target == 0) {
            owner.animateScrollTo(owner.viewWidth);
        } else {
            owner.animateScrollTo(0);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
