/*
 * AppListClickListener posts this with a 700 ms delay, and when run it re-enables taps on the
 * listener's adapter.
 */
package ir.pridarex.adapter;

class AppListClickResetRunnable implements
        Runnable {
    final AppListClickListener clickListener;

    AppListClickResetRunnable(AppListClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.adapter.clickEnabled = true;
    }
}
