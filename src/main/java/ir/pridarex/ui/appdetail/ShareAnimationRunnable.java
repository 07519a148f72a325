/*
 * Stops ViewAnimator's hide animation when run. ShareAppClickListener posts it 700 ms after
 * starting that animation.
 */
package ir.pridarex.ui.appdetail;

import ir.pridarex.util.ViewAnimator;

class ShareAnimationRunnable implements Runnable {
    final ShareAppClickListener clickListener;

    ShareAnimationRunnable(final ShareAppClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        ViewAnimator.stopHideAnimation();
    }
}
