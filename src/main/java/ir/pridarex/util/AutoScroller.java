/*
 * Sweeps a HorizontalScrollView's scrollX back and forth without end. waitForLayout registers a
 * ScrollLayoutListener, which stores the measured width in viewWidth and calls startAutoScroll.
 * After that, each sweep's ScrollEndListener calls animateScrollTo for the opposite end, 0 or
 * viewWidth. The loop runs only while scrollAnimator is non-null, and stopAutoScroll clears it.
 */
package ir.pridarex.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScroller {

    /**
     * Ten seconds per one-way sweep, in milliseconds.
     */
    private static final long SCROLL_DURATION = 10 * 1000;

    private final Activity activity;

    HorizontalScrollView scrollView;

    int scrollRange = 0;

    private int pendingScroll = 0;

    int lastPosition = -1;

    private Timer scrollTimer = null;
    private TimerTask scrollTask;
    private ObjectAnimator scrollAnimator;
    int viewWidth;

    public AutoScroller(Activity activity, HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
        this.activity = activity;

    }

    final void animateScrollTo(final int x) {
        try {
            Log.e("autoScroll", "autoScroll");
            // Null means scrolling was stopped or never started, so an end callback that arrives
            // after stopAutoScroll starts nothing.
            if (scrollAnimator != null) {
                scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", x);
                scrollAnimator.addListener(new ScrollEndListener(this, x));

                scrollAnimator.setStartDelay(0);
                scrollAnimator.setDuration(SCROLL_DURATION);

                scrollAnimator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    final void startAutoScroll() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                // A placeholder so the non-null check in animateScrollTo passes; that method
                // replaces it with the real animator.
                scrollAnimator = new ObjectAnimator();
                animateScrollTo(viewWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void waitForLayout() {
        try {
            ViewTreeObserver vto = scrollView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ScrollLayoutListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each step has its own try block, so a null timer or task, which throws here, still lets the
     * animator be cancelled and cleared.
     */
    public void stopAutoScroll() {
        try {
            scrollTimer.cancel();
            scrollTimer = null;
        } catch (Exception e) {
        }

        try {
            scrollTask.cancel();
            scrollTask = null;
        } catch (Exception e) {
        }

        try {
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
                scrollAnimator.removeAllListeners();
                scrollAnimator = null;
            }
        } catch (Exception exception) {
        }
    }


}
