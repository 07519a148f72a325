/*
 * One-shot layout callback that starts AutoScroller once the scroll view has been measured.
 */
package ir.pridarex.util;

import android.view.View;
import android.view.ViewTreeObserver;

class ScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AutoScroller owner;

    ScrollLayoutListener(final AutoScroller owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first so later layout passes do not restart the scroll.
        // Before layout, the measured width would still be 0.
        owner.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        //save view states
        int newWidth = owner.scrollView.getMeasuredWidth();
        owner.viewWidth = newWidth;

        //start scrolling
        owner.scrollView.fullScroll(View.FOCUS_RIGHT);
        owner.scrollRange = newWidth;
        owner.startAutoScroll();
    }

}
