/*
 * Scrolls a horizontal tab strip so a chosen tab ends up centred, animating where the platform
 * allows. It then clears ViewAnimator.pendingScroll to mark that no scroll is waiting.
 */
package ir.pridarex.util;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Runnable that scrolls the tab view to make it visible.
 */
class TabScrollRunnable implements Runnable {

    private final View child;
    private final HorizontalScrollView scrollView;

    TabScrollRunnable(View child, HorizontalScrollView scrollView) {
        this.child = child;
        this.scrollView = scrollView;
    }

    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void run() {
        int viewLeft = child.getLeft();
        int viewWidth = child.getWidth();
        int scrollViewWidth = scrollView.getWidth();
        // Centres the tab: with left 400, width 100 and a 300-wide strip, targetX = 400 - (300 -
        // 100) / 2 = 300, which places the tab 100 px in from each edge.
        final int targetX = viewLeft - (scrollViewWidth - viewWidth) / 2;
        // The check is strictly greater than HONEYCOMB, so API 11 itself uses smoothScrollTo.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, ViewAnimator.SCROLL_X_PROPERTY, targetX);
            anim.setStartDelay(10);
            anim.setDuration(500);
            anim.start();
        } else {
            scrollView.smoothScrollTo(targetX, 0);
        }
        ViewAnimator.pendingScroll = null;
    }
}
