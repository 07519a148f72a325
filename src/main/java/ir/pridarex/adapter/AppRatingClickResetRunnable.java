/*
 * AppRatingClickListener's handler runs this 700 ms after a tap, and it sets the adapter's
 * clickEnabled back to true.
 */
package ir.pridarex.adapter;

class AppRatingClickResetRunnable implements
        Runnable {
    final AppRatingClickListener clickListener;

    AppRatingClickResetRunnable(AppRatingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.adapter.clickEnabled = true;
    }
}
