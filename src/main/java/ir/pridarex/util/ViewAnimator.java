/*
 * Groups three repeating animation loops, a visibility-and-animate chain, tab scrolling and two
 * small view setters. Each loop (show, hide, restore) posts a runnable that plays once, and its
 * listener re-posts at the end until the loop's static flag is set. The flags are shared by every
 * view, so one stop call ends all loops of that kind. scrollTabIntoView keeps at most one scroll
 * waiting, in pendingScroll.
 */
package ir.pridarex.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import ir.pridarex.R;

/**
 * Helpers for repeating view animations, scrolling tabs into view and setting layout weights.
 */
public class ViewAnimator {
    /**
	 * تعدادی متغیر و ثابت برای استفاده در امکانات انیمیشن
	 */

    static String SCROLL_X_PROPERTY = "scrollX";
    /**
     * Set when a scroll is posted and cleared by TabScrollRunnable once it runs, so it names only
     * a scroll still waiting.
     */
    static Runnable pendingScroll;
    static boolean showAnimationStopped = false;
    static boolean hideAnimationStopped = false;
    public static boolean restoreAnimationStopped = false;

    public static void stopLoadingAnimation() {
        showAnimationStopped = true;
    }

    public static void startLoadingAnimation(Context context, View view, int animationId) {
        // The flag is cleared before posting. Otherwise a stop left over from an earlier run would
        // end the new loop after its first cycle.
        showAnimationStopped = false;
        animateIn(context, view, animationId);
    }

    static void animateIn(Context context, View view, int animationId) {
        try {
            // new Handler() binds to the calling thread's Looper. On a thread without one it
            // throws, the catch drops the request, and no animation starts.
            new Handler().post(new ShowAnimationRunnable(context, animationId, view));
        } catch (Exception ex) {

        }
    }

    public static void showWithDelay(Context context, View view, int animationId, Boolean visible, Boolean visibleAfter, int duration, boolean animate) {
        // duration is the delay before the first visibility change. showView passes 0, so its
        // chain starts on the next turn of the message loop.
        new Handler().postDelayed(new VisibilityRunnable(visible, view, context, animationId, visibleAfter, animate, duration), duration);
    }

    public static void showView(Context context, TextView view) {
        try {
            // Trace: visible is false, visibleAfter is true and animate is false. The text is set
            // invisible, the no_result_in animation plays, and the text ends visible with no
            // repeat.
            showWithDelay(context, view, R.anim.no_result_in, false, true, 0, false);
        } catch (Exception ex) {

        }
    }

    public static void stopHideAnimation() {
        hideAnimationStopped = true;
    }

    public static void startHideAnimation(Context context, View view, int animationId) {
        hideAnimationStopped = false;
        animateOut(context, view, animationId);
    }

    static void animateOut(Context context, View view, int animationId) {
        try {
            new Handler().post(new HideAnimationRunnable(context, animationId, view));
        } catch (Exception ex) {

        }
    }

    public static void stopRestoreAnimation() {
        restoreAnimationStopped = true;
    }

    public static void startRestoreAnimation(Context context, View view, int animationId) {
        restoreAnimationStopped = false;
        animateRestore(context, view, animationId);
    }

    static void animateRestore(Context context, View view, int animationId) {
        try {
            new Handler().post(new RestoreAnimationRunnable(context, animationId, view));
        } catch (Exception ex) {

        }
    }

    /**
     * Each loop still finishes its running cycle. Chains from showWithDelay and a pending tab
     * scroll are not affected.
     */
    public static void stopAnimations() {
        stopLoadingAnimation();
        stopHideAnimation();
        stopRestoreAnimation();
    }

    public static void scrollTabIntoView(TabHost tabHost, HorizontalScrollView hScrollView, int position) {
        try {
            // Scroll the tab at the given position into view
            final View tabView = tabHost.getTabWidget().getChildAt(position);
            // Cancelling the earlier runnable means quick successive calls scroll only to the last
            // requested position.
            if (pendingScroll != null) {
                hScrollView.removeCallbacks(pendingScroll);
            }
            pendingScroll = new TabScrollRunnable(tabView, hScrollView);
            hScrollView.post(pendingScroll);
        } catch (Exception ex) {

        }
    }

    /**
     * Sets the layout weight of the view to value as a percentage of
     * total, or to 0 when total is 0.
     */

    public static void setWeightPercent(TextView textView, int value, int total) {

        // A new params object replaces whatever the view had, so margins or gravity set earlier
        // are dropped.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Integer arithmetic truncates: 3 of 8 gives 300 / 8 = 37. A value above
        // 21,474,836 overflows int when multiplied by 100.
        if (total == 0)
            layoutParams.weight = 0;
        else
            layoutParams.weight = value * 100 /total;

        textView.setLayoutParams(layoutParams);
    }

    /**
     * Shows the favorite or the non-favorite icon on the given image view.
     */

    public static void setFavoriteIcon(boolean isFavorite, ImageView imageView) {
        if (isFavorite)
            imageView.setImageResource(R.drawable.favorite);
        else
            imageView.setImageResource(R.drawable.no_favorite);
    }

}
